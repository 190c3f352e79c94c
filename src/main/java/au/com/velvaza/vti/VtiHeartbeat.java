package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/** The heartbeat thread is responsible for checking with registered host interface servers
	to determine whether there are any requests for application information synchronization,
	LDB information or binary file synchronization or server control activities to be performed. */

public final class VtiHeartbeat extends EnhancedThread
{

/** Flag with a value of true if the VTI Server is operating normally and the heartbeat function
	is ready for application tasks to be scheduled. */

private static boolean beating = false;

/** Array containing a flag for each host interface client to indicate whether a command has
	scheduled an immediate heartbeat for a particular interface during the current heartbeat
	cycle. */

private static boolean[] heartbeatInterruptFlags = new boolean[0];

/** Heartbeat interval to use if a connection to a host server is established. */

private static int connectedHeartbeatInterval;

/** Host name value set in the configuration file, or null if it is not set. */

private static String configHostName;

/** Host address value set in the configuration file, or null if it is not set. */

private static String configHostAddress;

/** Heartbeat interval in seconds. */

private static int heartbeatInterval;

/** Structure containing heartbeat information. */

private static VtiHeartbeatInfo heartbeatInfo;

/** Severity to use for logging heartbeat loss to host servers (1 error, 2 warning,
	3 information). */

private static int lossSeverity;

/** Array of the registered host interface clients. */

private static VtiHostClientInterface[] clientInterfaces = new VtiHostClientInterface[0];

/** Array of ObjectHandle instances for the registered host interface clients. */

private static ObjectHandle[] interfaceHandles = new ObjectHandle[0];

/** Singleton instance of this class. */

private static VtiHeartbeat instance = null;

/** Flag indicating whether the VTI Server maintains host interface connectivity when there is
	no current activity. If set to false, connections are released after each heartbeat. */

private static boolean maintainHostConnectivity = true;

/** Array containing the next time that heartbeat processing should be performed for each host
	interface client, expressed as a millisecond value using the same time base as returned by
	System.currentTimeMillis(). Set to -1 until the first heartbeat has been scheduled. */

private static long[] nextHeartbeatTimes = new long[0];

/** Heartbeat command to check for application updates. */

private static String appCheckCommand;

/** Heartbeat command to perform application information synchronization for a single
	application. */

private static String appSynchCommand;

/** Heartbeat command to perform binary file updates. */

private static String binaryCheckCommand;

/** Heartbeat command to change the value of a configuration file setting. */

private static String configChangeCommand;

/** Heartbeat command to save the current VTI Server configuration to its configuration file. */

private static String configSaveCommand;

/** Heartbeat command to disable the VTI Server. */

private static String disableCommand;

/** Heartbeat command to perform a full synchronization of LDB and application definition data. */

private static String ldbDownloadCommand;

/** Heartbeat command to perform incremental synchronization of LDB data. */

private static String ldbRefreshCommand;

/** Heartbeat command to upload LDB and application definition data to host interfaces. */

private static String ldbUploadCommand;

/** Heartbeat command to disconnect from the relay host, if this configuration option is used. */

private static String relayCloseCommand;

/** Heartbeat command to connect to the relay host, if this configuration option is used. */

private static String relayOpenCommand;

/** Heartbeat command to restart the VTI Server software. */

private static String restartCommand;

/** Heartbeat command to stop the VTI Server. */

private static String stopCommand;

/** Heartbeat command to reduce the trace level by 1. */

private static String traceMinusCommand;

/** Heartbeat command to increase the trace level by 1. */

private static String tracePlusCommand;

/** Status indicating that a command execution has been completed successfully. */

private static String statusCompleted;

/** Status indicating that a command execution has been completed unsuccessfully. */

private static String statusFailed;

/** Status indicating that command processing is already in progress. */

private static String statusInProgress;

/** Status indicating that command processing has not yet commenced. */

private static String statusPending;

/** Contains the code executed by this thread. */

private final void process()
  {
  boolean connectedToHost;
  boolean firstCycle;
  int hostInterfaceId;
  int i;
  int heartbeatInterruptCount;
  int interval;
  long nextTime;
  long sleepTime;
  String hostServerGroup;
  String hostServerId;
  String resourceString;
  String severityKey;
  VtiHostClientInterface vhci;
  VtiHostInterfaceResource resource;

  // During the first cycle, the state of every heartbeat is logged.

  firstCycle = true;

  // Start the main heartbeat loop.

  while (!VtiServer.finished())
    {
    // Perform heartbeat processing for any interface with a scheduled heartbeat time that has
    // been exceeded.

    for (i = 0; i < clientInterfaces.length; i++)
      {
      // Retrieve the interface and process any pending commands for it.

      vhci = clientInterfaces[i];
      hostInterfaceId = vhci.getHostInterfaceId();
      // Commands are processed on every pass of the loop, at most about a second apart. This
      // happens whether or not a heartbeat is due, so in-progress commands are checked between
      // heartbeats.
      processCommandQueue(hostInterfaceId, false, false);

      // If the scheduled time for the next heartbeat has been reached or exceeded, perform the
      // next heartbeat.

      nextTime = nextHeartbeatTimes[i];

      // New interfaces start at -1, so the first heartbeat of each runs on the first pass without
      // waiting.
      if (nextTime <= 0 || nextTime <= System.currentTimeMillis())
        {
        // Retrieve the heartbeat interrupt count and heartbeat connectivity state for the
        // interface before performing the heartbeat.

        heartbeatInterruptCount = vhci.getHeartbeatInterruptCount();
        // Read before the heartbeat so the state after it can be compared. The pair decides
        // whether an established or a lost message is written, so each change of connectivity is
        // logged once rather than on every cycle.
        connectedToHost = vhci.isConnectedToHost();

        // Perform the heartbeat. If an exception occurs, handle it dependent on the exception
        // type.

        try
          {
          vhci.heartbeat(interfaceHandles[i], heartbeatInfo);
          }
        catch (VtiHostInterfaceProcessingException e)
          {
          // Handle the exception according to the configured heartbeat loss severity level.

          switch (lossSeverity)
            {
            case 2 :
              Log.warn("!VTI_MSGFMT_HEARTBEAT_PROC_ERROR", vhci.getName(), e);
              break;
            case 3 :
              // At information severity the exception message is logged as it is without the
              // exception. The resource text is used only when there is no message.
              resourceString = e.getMessage();
              if (resourceString == null)
                {
                resourceString = Resources.get("VTI_MSGFMT_HEARTBEAT_PROC_ERROR", vhci.getName());
                }
              Log.info(resourceString);
              break;
            default :
              Log.error("!VTI_MSGFMT_HEARTBEAT_PROC_ERROR", vhci.getName(), e);
              break;
            }
          }
        catch (VtiHostInterfaceRfcException e)
          {
          int rfcReturnCode = e.getRfcReturnCode();
          String rfcErrorMessage = e.getRfcErrorMessage();

          switch (lossSeverity)
            {
            case 2 :
              Log.warn("!VTI_MSGFMT_HEARTBEAT_RFC_ERROR",
                SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode), vhci.getName());
              if (rfcErrorMessage != null)
                {
                Log.warn("!VTI_MSGFMT_RFC_ERROR_MESSAGE", rfcErrorMessage);
                }
              break;
            case 3 :
              Log.info("!VTI_MSGFMT_HEARTBEAT_RFC_ERROR",
                SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode), vhci.getName());
              if (rfcErrorMessage != null)
                {
                Log.info("!VTI_MSGFMT_RFC_ERROR_MESSAGE", rfcErrorMessage);
                }
              break;
            default :
              Log.error("!VTI_MSGFMT_HEARTBEAT_RFC_ERROR",
                SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode), vhci.getName());
              if (rfcErrorMessage != null)
                {
                Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", rfcErrorMessage);
                }
              break;
            }
          }
        catch (VtiHostInterfaceUnavailableException e)
          {
          // Do nothing, the heartbeat will be retried later.
          }

        // Retrieve the heartbeat interval in use before it is updated below; it determines when
        // the next heartbeat is scheduled.

        interval = heartbeatInfo.getHeartbeatInterval();

        // Log and report any change in connectivity to the host interface.

        if (vhci.isConnectedToHost())
          {
          // If this is the first cycle or the interface was not connected before this
          // heartbeat, write an establishment message to the log file.

          if (firstCycle || !connectedToHost)
            {
            Log.info("!VTI_MSGFMT_HEARTBEAT_ESTABLISHED", vhci.getName());
            VtiServerExitManager.triggerServerExitEvent(2,
              new String[]{ vhci.getName() });

            // Notify the store and forward manager that the connection has been established.

            VtiStoreAndForwardManager.connectionEstablished(vhci);
            }

          // Heartbeat loss or failure did not occur, use the currently configured connected
          // heartbeat interval value for future heartbeats.

          heartbeatInfo.setHeartbeatInterval(connectedHeartbeatInterval);
          }
        else
          {
          // We are not connected to the host interface. Write a loss message to the log file
          // if either we were connected on our last heartbeat cycle, or this is the first
          // cycle and we could not connect.

          if (connectedToHost || firstCycle)
            {
            // If this is the first heartbeat cycle, indicate that a heartbeat has not been
            // established rather than lost. Log using the configured loss severity level.

            if (firstCycle)
              {
              severityKey = "!VTI_MSGFMT_HEARTBEAT_NOT_ESTABLISHED";
              }
            else
              {
              severityKey = "!VTI_MSGFMT_HEARTBEAT_LOST";
              }

            switch (lossSeverity)
              {
              case 2 :
                Log.warn(severityKey, vhci.getName());
                break;
              case 3 :
                Log.info(severityKey, vhci.getName());
                break;
              default :
                Log.error(severityKey, vhci.getName());
                break;
              }

            VtiServerExitManager.triggerServerExitEvent(3,
              new String[]{ vhci.getName() });
            }

          // Heartbeat loss or failure occurred, use the currently configured non-connected
          // heartbeat interval value for future heartbeats.

          interval = heartbeatInterval;
          // heartbeatInfo is shared by every interface. The interval read before this branch is
          // whatever the last heartbeat of any interface left there; when connected, that value is
          // what schedules this interface.
          heartbeatInfo.setHeartbeatInterval(heartbeatInterval);
          }

        // If connectivity to the host interface is not maintained while idle, release the
        // connection resource of the interface.

        if (!maintainHostConnectivity)
          {
          // With connectivity not maintained, the connection is released after every heartbeat,
          // even a failed one.
          resource = (VtiHostInterfaceResource)interfaceHandles[i].get();

          if (resource != null)
            {
            resource.release();
            // Clearing the handle keeps finalise from releasing the same resource again.
            interfaceHandles[i].set(null);
            }
          }

        // Finish and process the commands of the interface now that the heartbeat has been
        // performed.

        processCommandQueue(hostInterfaceId, true, vhci.isConnectedToHost());

        // Schedule the next heartbeat for the host interface.

        if (heartbeatInterruptFlags[i])
          {
          // A command has scheduled an immediate heartbeat during this cycle. Clear the flag and
          // keep that schedule.

          heartbeatInterruptFlags[i] = false;
          }
        else if (vhci.getHeartbeatInterruptCount() == heartbeatInterruptCount)
          {
          // Heartbeat interrupt has not been called for this heartbeat cycle. Schedule the next
          // heartbeat for the number of seconds after this heartbeat attempt.

          nextHeartbeatTimes[i] = System.currentTimeMillis() + ((long)interval * 1000);
          }

        // If the VTI Server is now finished, break out of the client interface loop.

        if (VtiServer.finished())
          {
          break;
          }
        }
      }

    // Determine the server ID and group reported by the host, falling back to the local values
    // if they are not set or the host name differs, and apply them.

    hostServerId = heartbeatInfo.getHostServerId();
    hostServerGroup = heartbeatInfo.getHostServerGroup();

    // The ID reported by the host is used only if it is non-empty and the host name in
    // heartbeatInfo matches the server's own host name. A configured heartbeat host name that
    // differs therefore always keeps the local ID.
    if (hostServerId == null || hostServerId.length() == 0 ||
      !heartbeatInfo.getHostName().equals(VtiServer.getHostName()))
      {
      hostServerId = VtiServer.getServerId();
      }

    // Only null falls back to the local group. An empty group reported by the host is applied as
    // it is.
    if (hostServerGroup == null)
      {
      hostServerGroup = VtiServer.getServerGroup();
      }

    // Applied after every pass, even when no heartbeat ran and nothing has changed.
    VtiServer.setServerIdAndGroup(hostServerId, hostServerGroup, true);
    heartbeatInfo.setServerId(hostServerId);
    heartbeatInfo.setServerGroup(hostServerGroup);

    // Indicate that the first cycle is over and the heartbeat is running.

    firstCycle = false;
    // Set only after the first full pass, so isBeating stays false until every interface has had
    // its first heartbeat attempt.
    beating = true;

    // Determine when the next processing cycle is due. The next check time is set to occur either
    // in the next second or in the interval given by the time interval from now until the soonest
    // processing time.

    nextTime = -1;

    for (i = 0; i < nextHeartbeatTimes.length; i++)
      {
      // Extract the time and locate the smallest time value.

      if (nextTime == -1 || nextHeartbeatTimes[i] < nextTime)
        {
        nextTime = nextHeartbeatTimes[i];
        }
      }

    // Determine when the next check cycle should occur.

    sleepTime = 1000;

    if (nextTime != -1)
      {
      // Sleep is capped at 1000 ms so command queues are polled at least once a second. With the
      // soonest heartbeat due in 400 ms the thread sleeps 400 ms; if one is already overdue, the
      // value is zero or negative and no sleep happens.
      sleepTime = Math.min(nextTime - System.currentTimeMillis(), sleepTime);
      }

    // Sleep until the next processing time occurs.

    if (sleepTime > 0)
      {
      // checkHeartbeat calls wakeup on this instance after moving a schedule forward.
      snooze(sleepTime);
      }
    }
  }


/** Schedule a heartbeat on all host interfaces as soon as possible and wake up the heartbeat
	thread.

@param interruptHeartbeat Flag with a value of true if any heartbeat currently in progress on
	each interface should be interrupted */

public static final void checkHeartbeat
  (
  boolean interruptHeartbeat
  )
  {
  int i;

  // Set all heartbeats to be scheduled immediately and interrupt any interface heartbeats that
  // are already in progress if requested.

  for (i = 0; i < clientInterfaces.length; i++)
    {
    if (interruptHeartbeat)
      {
      clientInterfaces[i].interruptHeartbeat();
      }

    // Setting the time to now makes the heartbeat due on the next pass of process. Before
    // initialise the arrays are empty and this has no effect.
    nextHeartbeatTimes[i] = System.currentTimeMillis();
    }

  // Wake up the main heartbeat thread. The heartbeat thread will process the interfaces
  // immediately as they have scheduled heartbeat times earlier than the current date and
  // time.

  if (instance != null)
    {
    // instance is null before initialise and after finalise, so no wakeup happens then.
    instance.wakeup();
    }
  } // end static final void checkHeartbeat


/** Schedule a heartbeat on a specific host interface as soon as possible and wake up the
	heartbeat thread.

@param hciClient          Corresponding host interface client instance
@param interruptHeartbeat Flag with a value of true if any heartbeat currently in progress on
	the interface should be interrupted */

public static final void checkHeartbeat
  (
  VtiHostClientInterface hciClient,
  boolean                interruptHeartbeat
  )
  {
  int i;

  // Locate the client interface in the array.

  for (i = 0; i < clientInterfaces.length; i++)
    {
    // Matched by identity, so only the registered instance itself is found.
    if (clientInterfaces[i] == hciClient)
      {
      // Schedule the heartbeat to take place immediately and if interruptHeartbeat is set
      // to true, interrupt any heartbeat currently in progress.

      if (interruptHeartbeat)
        {
        clientInterfaces[i].interruptHeartbeat();
        }

      nextHeartbeatTimes[i] = System.currentTimeMillis();
      break;
      }
    }

  // Wake up the main heartbeat thread since a recheck has been requested. If the interface was
  // found above, the interface will be checked immediately.

  if (instance != null)
    {
    instance.wakeup();
    }
  } // end static final void checkHeartbeat


/** Performs an application check requested by the heartbeat function.

@param command Object that contains the heartbeat command to process */

private final void processAppCheckCommand
  (
  VtiHeartbeatCommand command
  )
  {
  // If the command is pending, have a new status for it generated immediately.

  if (command.getStatus().equals(statusPending))
    {
    // Return immediately to the caller if application data has not yet been loaded, so that
    // the request will be retried in future processing cycles.

    if (!VtiApplicationCacheManager.hasApplicationList())
      {
      // Returning leaves the status pending. processCommandQueue then stops at this command for
      // this pass and retries it on a later pass.
      return;
      }

    // Perform the application check operation.

    VtiApplicationCacheManager.checkApplications((VtiHostClientInterface)
      VtiHostInterface.getInterfaceById(command.getHostInterfaceId()));

    command.setStatus(statusCompleted);
    }
  } // end private final void processAppCheckCommand


/** Changes a configuration setting in the configuration file instance. The configuration file
	itself is not written by this method.

@param command Object that contains the heartbeat command to process */

private final void processConfigChangeCommand
  (
  VtiHeartbeatCommand command
  )
  {
  ConfigFile configFile;
  String[] parameters = command.getParameters();
  String section = parameters[0];
  String key = parameters[1];
  String value = parameters[2];

  // Check that we have the mandatory data.

  if (section.length() == 0)
    {
    // Parameter positions in the message are 1-based.
    Log.error("!VTI_MSGFMT_HEARTBEAT_COMMAND_PARAMETER_MISSING", "1");
    command.setStatus(statusFailed);
    return;
    }

  if (key.length() == 0)
    {
    Log.error("!VTI_MSGFMT_HEARTBEAT_COMMAND_PARAMETER_MISSING", "2");
    command.setStatus(statusFailed);
    return;
    }

  // Retrieve the current configuration file instance, and update the value.

  configFile = VtiServer.getConfigFile();
  // Only the in-memory setting changes. A config save command is needed to keep it across
  // restarts. An empty value is accepted.
  configFile.setString(section, key, value);
  command.setStatus(statusCompleted);
  } // end private final void processConfigChangeCommand


/** Disables operation of the VTI Server. The licence file is deleted, the disabled setting is
	written to the current configuration file, which is then written out to disk, and the VTI
	Server is flagged for shutdown.

@param command Object that contains the heartbeat command to process */

private final void processDisableCommand
  (
  VtiHeartbeatCommand command
  )
  {
  boolean status;
  File licenseFile;
  String licenseFileName;

  // If the command is pending, have a new status generated immediately.

  if (command.getStatus().equals(statusPending))
    {
    status = true;

    // Delete the licence file if it exists.

    licenseFileName = VtiServer.getLicenseFileName();
    licenseFile = new File(licenseFileName);

    // File.delete returns false both when the file is absent and when deletion fails. The exists
    // check counts only the second case as a failure.
    if (!licenseFile.delete())
      {
      if (licenseFile.exists())
        {
        status = false;
        }
      }

    // Set the disabled setting in the configuration file, and then write the file out to disk.

    VtiServer.getConfigFile().setBoolean("!VTI_CFGSECT_GENERAL", "!VTI_CFGKEY_DISABLED", true);

    try
      {
      VtiServer.writeConfigFile(null, null);
      }
    catch (IOException e)
      {
      status = false;
      }

    // Flag that the VTI server should shutdown, and set the status based on whether processing
    // was successful.

    command.setShutdownFlag(true);
    // Shutdown is requested even when the deletion or the write failed; only the status reports
    // the failure.
    command.setStatus((status) ? statusCompleted : statusFailed);
    }
  } // end private final void processDisableCommand


/** Create a new instance of the heartbeat thread class. */

public VtiHeartbeat()
  {
  // Runs as a daemon so this thread does not keep the JVM alive by itself.
  super("!VTI_THREAD_NAME_HEARTBEAT");

  // Run as a daemon thread.

  setDaemon(true);
  } // end public VtiHeartbeat


/** Delete a heartbeat command from the corresponding database table.

@param command Heartbeat command to delete
@exception StorageException Storage specific processing exception occurred */

private final void deleteCommand
  (
  VtiHeartbeatCommand command
  )
  throws StorageException
  {
  StorageHandler storageHandler = null;

  try
    {
    // Obtain a storage handler and use it to delete the command.

    storageHandler = VtiStorage.getStorageHandler();
    storageHandler.delete(command);
    // The handler is released on both the success and the StorageException path before the
    // exception is rethrown.
    VtiStorage.releaseStorageHandler(storageHandler);
    }
  catch (StorageException e)
    {
    if (storageHandler != null)
      {
      VtiStorage.releaseStorageHandler(storageHandler);
      }

    throw e;
    }
  } // end private final void deleteCommand


/** Disconnects a currently connected relay host host interface connection.

@param command Object that contains the heartbeat command to process */

private final void processRelayCloseCommand
  (
  VtiHeartbeatCommand command
  )
  {
  // Disconnect from the relay host.

  VtiConnectionManager.closeRelayConnection();
  command.setStatus(statusCompleted);
  } // end private final void processRelayCloseCommand


/** Connects to a relay host host interface.

@param command Object that contains the heartbeat command to process */

private final void processRelayOpenCommand
  (
  VtiHeartbeatCommand command
  )
  {
  boolean result;

  // Connect to the host.

  result = VtiConnectionManager.openRelayConnection();
  command.setStatus((result) ? statusCompleted : statusFailed);
  } // end private final void processRelayOpenCommand


/** Stops the VTI server instance.

@param command Object that contains the heartbeat command to process */

private final void processStopCommand
  (
  VtiHeartbeatCommand command
  )
  {
  // If the command is pending, have a new status generated immediately.

  if (command.getStatus().equals(statusPending))
    {
    command.setShutdownFlag(true);
    // Only the shutdown flag is set here. processCommandQueue calls VtiServer.shutdown when it
    // finishes this command after the next heartbeat.
    command.setStatus(statusCompleted);
    }
  } // end private final void processStopCommand


/** Reduces the trace level by 1.

@param command Object that contains the heartbeat command to process */

private final void processTraceMinusCommand
  (
  VtiHeartbeatCommand command
  )
  {
  // Change the  trace and log settings.

  VtiServer.changeTraceSetting(false);
  command.setStatus(statusCompleted);
  } // end private final void processTraceMinusCommand


/** Increases the trace level by 1.

@param command Object that contains the heartbeat command to process */

private final void processTracePlusCommand
  (
  VtiHeartbeatCommand command
  )
  {
  // Change the  trace and log settings.

  VtiServer.changeTraceSetting(true);
  command.setStatus(statusCompleted);
  } // end private final void processTracePlusCommand


/** Performs the work of the thread: initialisation, the main heartbeat loop and finalisation. */

public final void runThread()
  {
  // Initialise the thread.

  initialise();

  // Perform the main processing iteration if at least one host interface client has been loaded.

  if (clientInterfaces.length > 0)
    {
    // process returns only once VtiServer.finished() is true, and finalise then releases the
    // remaining connections. With no heartbeat interfaces neither runs, and beating is set
    // directly so isBeating does not stay false.
    process();
    finalise();
    }
  else
    {
    // Set the operations flag to true even if there are no configured interfaces.

    beating = true;
    }
  } // end public final void runThread


/** Sets the address of the server on which the VTI Server is running, unless a host address
	is configured in the VTI Server configuration file.

@param hostAddress Address of the server on which the VTI Server is running */

public static final void setHostAddress
  (
  String hostAddress
  )
  {
  // Store a reference to the address if the configuration does not contain a host address value
  // and the heartbeat info object has been created.

  if (heartbeatInfo != null)
    {
    // A configured host address always wins. Calls made before initialise creates heartbeatInfo
    // are ignored.
    if (configHostAddress == null)
      {
      heartbeatInfo.setHostAddress(hostAddress);
      }
    }
  } // end public static final void setHostAddress


/** Sets the name of the server from which the VTI Server is run, unless a host name is
	configured in the VTI Server configuration file.

@param hostName Name of the server from which the VTI Server is run */

public static final void setHostName
  (
  String hostName
  )
  {
  // Store a reference to the name if the configuration does not contain a host name value and the
  // heartbeat info object has been created.

  if (heartbeatInfo != null)
    {
    // A configured host name always wins. Calls made before initialise creates heartbeatInfo are
    // ignored.
    if (configHostName == null)
      {
      heartbeatInfo.setHostName(hostName);
      }
    }
  } // end public static final void setHostName


/** Finalise operation of the thread by disconnecting from all host interfaces. */

private final void finalise()
  {
  int i;
  VtiHostInterfaceResource resource;

  // Releases connections from the last registered interface to the first.
  for (i = interfaceHandles.length; i-- > 0;)
    {
    resource = (VtiHostInterfaceResource)interfaceHandles[i].get();

    if (resource != null)
      {
      resource.release();
      interfaceHandles[i].set(null);
      }
    }

  // After this, checkHeartbeat no longer wakes this instance.
  instance = null;
  } // end private final void finalise


/** Performs VTI Server configuration file save processing.

@param command Object that contains the heartbeat command to process */

private final void processConfigSaveCommand
  (
  VtiHeartbeatCommand command
  )
  {
  try
    {
    // Write out the configuration file.

    VtiServer.writeConfigFile(null, null);
    command.setStatus(statusCompleted);
    }
  catch (IOException e)
    {
    Log.error("!VTI_MSGFMT_CONFIG_FILE_WRITE_IO_ERROR", e);
    command.setStatus(statusFailed);
    }
  } // end private final void processConfigSaveCommand


/** Perform the restart of the VTI Server software. */

private final void processRestartCommand
  (
  VtiHeartbeatCommand command
  )
  {
  // If the command is pending, request a restart and flag the server for shutdown.

  if (command.getStatus().equals(statusPending))
    {
    // Restart is recorded before the shutdown flag, so it is already set when the finish pass
    // shuts the server down.
    VtiServer.setRestart(true);
    command.setShutdownFlag(true);
    command.setStatus(statusCompleted);
    }
  } // end private final void processRestartCommand


/** Persists the heartbeat command to the heartbeat queue table in permanent storage.

@param storageHandler StorageHandler instance, or null if one should be obtained and released by
	the method
@param command        Heartbeat command to save
@exception StorageException Storage specific processing exception occurred */

private final void saveCommand
  (
  StorageHandler       storageHandler,
  VtiHeartbeatCommand command
  )
  throws StorageException
  {
  // If no storage handler was provided, obtain a new storage handler, perform the processing,
  // and release the storage handler. Otherwise perform the processing using the provided storage
  // handler.

  if (storageHandler == null)
    {
    try
      {
      storageHandler = VtiStorage.getStorageHandler();
      storageHandler.store(command);
      // The handler is released on both the success and the StorageException path.
      VtiStorage.releaseStorageHandler(storageHandler);
      }
    catch (StorageException e)
      {
      if (storageHandler != null)
        {
        VtiStorage.releaseStorageHandler(storageHandler);
        }

      throw e;
      }
    }
  else
    {
    // A handler supplied by the caller stays owned by the caller and is not released here.
    storageHandler.store(command);
    }
  } // end private final void saveCommand


/** Returns true if the VTI Server is operating normally and the heartbeat function is ready for
	application tasks to be scheduled.

@return Returns true if application tasks can be scheduled */

public static final boolean isBeating()
  {
  return beating;
  } // end public static final boolean isBeating


/** Initialises the thread: loads the configuration, sets up the heartbeat information, loads
	the stored heartbeat commands and registers the host interface clients. */

private final void initialise()
  {
  boolean relayEnabled;
  byte[] filler;
  ConfigFile configFile;
  int commandPort;
  int httpControlPort;
  int relayPort;
  int sectionIndex;
  int i;
  long[] times;
  boolean[] flags;
  ObjectHandle[] handles;
  Enumeration clientInterfacesEnum;
  StorageHandler storageHandler;
  Storable[] storables;
  String address;
  String hostName;
  String infoSeverity;
  String name;
  String product;
  String relayHost;
  String serverGroup;
  String serverId;
  String severity;
  String startDate;
  String startTime;
  String version;
  String warnSeverity;
  VtiHeartbeatCommand command;
  VtiHostClientInterface vhci;
  VtiHostClientInterface[] vhcis;

  // Set the static reference to this instance.

  instance = this;

  // Retrieve application-level static information.

  configFile = VtiServer.getConfigFile();

  try
    {
    heartbeatInterval = configFile.getInteger("!VTI_CFGSECT_HEARTBEAT",
      "!VTI_CFGKEY_HEARTBEAT_INTERVAL", 15);

    // Defaults to the non-connected interval, which itself defaults to 15 seconds.
    connectedHeartbeatInterval = configFile.getInteger("!VTI_CFGSECT_HEARTBEAT",
      "!VTI_CFGKEY_HEARTBEAT_CONNECTED_INTERVAL", heartbeatInterval);

    maintainHostConnectivity = configFile.getBooleanWithGlobalDefault(
      "!VTI_CFGSECT_GENERAL", "!VTI_CFGSECT_HEARTBEAT",
      "!VTI_CFGKEY_MAINTAIN_HOST_CONNECTIVITY", true);

    // Set up the heartbeat information object.

    serverId = VtiServer.getServerId();
    serverGroup = VtiServer.getServerGroup();
    product = "VTI";
    version = Version.getVersion();

    configHostName = configFile.getString("!VTI_CFGSECT_HEARTBEAT",
      "!VTI_CFGKEY_HEARTBEAT_HOST_NAME", null);

    // A configured host name takes precedence, and setHostName will then not replace it.
    hostName = (configHostName == null) ? VtiServer.getHostName() : configHostName;

    configHostAddress = configFile.getString("!VTI_CFGSECT_HEARTBEAT",
      "!VTI_CFGKEY_HEARTBEAT_HOST_ADDRESS", null);

    address = (configHostAddress == null) ? VtiServer.getHostAddress() : configHostAddress;

    severity = configFile.getString("!VTI_CFGSECT_HEARTBEAT",
      "!VTI_CFGKEY_HEARTBEAT_LOSS_SEVERITY", null);

    // Default to error severity.

    lossSeverity = 1;

    if (severity != null)
      {
      infoSeverity = Resources.get("VTI_CFGVAL_HEARTBEAT_LOSS_SEVERITY_INFO");
      warnSeverity = Resources.get("VTI_CFGVAL_HEARTBEAT_LOSS_SEVERITY_WARN");

      // Comparison is exact and case-sensitive. Any other value, or none, leaves error severity
      // (1).
      if (severity.equals(infoSeverity))
        {
        lossSeverity = 3;
        }
      else if (severity.equals(warnSeverity))
        {
        lossSeverity = 2;
        }
      }

    // Load the TCP/IP port numbers of the command and HTTP control mechanisms. These are
    // obtained from the first configuration section beginning with the corresponding section
    // name.

    commandPort = 0;
    httpControlPort = 0;

    String commandPortSection = Resources.get("VTI_CFGSECT_COMMAND_PORT");
    String httpControlSection = Resources.get("VTI_CFGSECT_HTTP_CONTROL_PORT");

    for (sectionIndex = 0; sectionIndex < configFile.getSectionCount(); sectionIndex++)
      {
      name = configFile.getSectionAt(sectionIndex).getName();

      // The first section, in file order, whose name starts with the prefix supplies the port.
      // Zero means none found yet, so a matching section whose port is 0 lets a later matching
      // section supply it.
      if (commandPort == 0 && name.startsWith(commandPortSection))
        {
        commandPort =
          configFile.getInteger(name, "!VTI_CFGKEY_PORT");
        }

      if (httpControlPort == 0 && name.startsWith(httpControlSection))
        {
        httpControlPort =
          configFile.getInteger(name, "!VTI_CFGKEY_PORT");
        }
      }

    // Determine whether a relay host connection is configured.

    relayHost = configFile.getString("!VTI_CFGSECT_RELAY_CONNECTIONS", "!VTI_CFGKEY_RELAY_HOST",
      null);
    relayPort = configFile.getInteger("!VTI_CFGSECT_RELAY_CONNECTIONS", "!VTI_CFGKEY_RELAY_PORT",
      0);
    // Both a host and a positive port are needed; either alone leaves relay disabled.
    relayEnabled = (relayHost != null && relayPort > 0);

    // Format the server start date and time and retrieve the filler bytes.

    startDate = DateFormatter.format("yyyyMMdd", VtiServer.getStartDateTime());
    startTime = DateFormatter.format("HHmmss", VtiServer.getStartDateTime());

    filler = (byte[])VtiServer.licenseQuery("getHeartbeatFiller", int.class,
      new Integer(60));
    heartbeatInfo = new VtiHeartbeatInfo(serverId, serverGroup, product, version, hostName, address,
      commandPort, httpControlPort, startDate, startTime, heartbeatInterval, filler, relayEnabled);
    }
  catch (ConfigException e)
    {
    Log.abort(e.getMessage());
    }

  // Retrieve the names of heartbeat commands and statuses.

  appCheckCommand = Resources.get("VTI_HBCMD_APP_CHECK");
  appSynchCommand = Resources.get("VTI_HBCMD_APP_SYNCH");
  binaryCheckCommand = Resources.get("VTI_HBCMD_BINARY_CHECK");
  configChangeCommand = Resources.get("VTI_HBCMD_CONFIG_CHANGE");
  configSaveCommand = Resources.get("VTI_HBCMD_CONFIG_SAVE");
  disableCommand = Resources.get("VTI_HBCMD_DISABLE");
  ldbDownloadCommand = Resources.get("VTI_HBCMD_LDB_DOWNLOAD");
  ldbRefreshCommand = Resources.get("VTI_HBCMD_LDB_REFRESH");
  ldbUploadCommand = Resources.get("VTI_HBCMD_LDB_UPLOAD");
  relayCloseCommand = Resources.get("VTI_HBCMD_RELAY_CLOSE");
  relayOpenCommand = Resources.get("VTI_HBCMD_RELAY_OPEN");
  restartCommand = Resources.get("VTI_HBCMD_RESTART");
  stopCommand = Resources.get("VTI_HBCMD_STOP");
  traceMinusCommand = Resources.get("VTI_HBCMD_TRACE_MINUS");
  tracePlusCommand = Resources.get("VTI_HBCMD_TRACE_PLUS");

  statusPending = Resources.get("VTI_HBCMD_STATUS_PENDING");
  statusInProgress = Resources.get("VTI_HBCMD_STATUS_INPROGRESS");
  statusCompleted = Resources.get("VTI_HBCMD_STATUS_COMPLETED");
  statusFailed = Resources.get("VTI_HBCMD_STATUS_FAILED");

  // Retrieve all heartbeat commands from permanent storage. All commands that are currently
  // listed as in progress are changed to pending status.

  try
    {
    storageHandler = VtiStorage.getStorageHandler();
    storables = storageHandler.fetchAll("vti_hbcmd",
      new StorageOrderSpecification[]{
      new StorageOrderSpecification("hostInterfaceId"),
      new StorageOrderSpecification("commandNumber") });

    // Locate all in-progress commands, reset them to pending, save them and add them to the
    // cached heartbeat information structure.

    for (i = storables.length; i-- > 0;)
      {
      command = (VtiHeartbeatCommand)storables[i];

      // Handlers read a monitoring object only once a command has left pending, and only their
      // pending step sets it. Putting interrupted commands back to pending makes them restart from
      // that step. Every command fetched is added to heartbeatInfo, so pending ones run and
      // finished ones are reported and deleted.
      if (command.getStatus().equalsIgnoreCase(statusInProgress))
        {
        command.setStatus(statusPending);
        saveCommand(storageHandler, command);
        }

      heartbeatInfo.addCommand(command);
      }

    VtiStorage.releaseStorageHandler(storageHandler);
    }
  catch (StorageException e)
    {
    // Aborts when the command queue cannot be loaded, before any interface is registered.
    Log.abort("!VTI_MSGFMT_HEARTBEAT_COMMAND_QUEUE_LOAD_ERROR", e);
    }

  // Register each client interface that supports the heartbeat functionality.

  clientInterfacesEnum = VtiHostInterface.getClientInterfaces();

  while (clientInterfacesEnum.hasMoreElements())
    {
    vhci = (VtiHostClientInterface)clientInterfacesEnum.nextElement();

    if (vhci.supportsFunctionality(4))
      {
      // Create a copy of the array of heartbeat information and add the current instance in its
      // own private handle.

      i = clientInterfaces.length;
      vhcis = new VtiHostClientInterface[i + 1];
      handles = new ObjectHandle[i + 1];
      times = new long[i + 1];
      flags = new boolean[i + 1];

      for (; i-- > 0;)
        {
        vhcis[i] = clientInterfaces[i];
        handles[i] = interfaceHandles[i];
        times[i] = nextHeartbeatTimes[i];
        flags[i] = heartbeatInterruptFlags[i];
        }

      // Initialise and store the new interface.

      vhcis[vhcis.length - 1] = vhci;
      // The four arrays are parallel: index i of each belongs to the same interface. They are
      // rebuilt together and swapped as a set so their lengths always match.
      handles[handles.length - 1] = new ObjectHandle();
      // -1 makes the first heartbeat of this interface run on the first pass of process.
      times[times.length - 1] = -1;
      flags[flags.length - 1] = false;

      // Replace the old arrays with the new arrays.

      clientInterfaces = vhcis;
      interfaceHandles = handles;
      nextHeartbeatTimes = times;
      heartbeatInterruptFlags = flags;
      }
    }
  } // end private final void initialise


/** Process commands registered for a specific host interface.

@param hostInterfaceId    Host interface ID whose commands should be processed
@param commandFinishFlag  Flag with a value of true if finished commands should be closed off
	before the commands are processed, as happens after a heartbeat has been performed
@param isConnected        Flag with a value of true if there is a current connection to the
	corresponding host interface, used during the finishing phase to determine whether
	finished commands are deleted */

private final void processCommandQueue
  (
  int     hostInterfaceId,
  boolean commandFinishFlag,
  boolean isConnected
  )
  {
  boolean shutdownFlag = false;
  int i;
  int j;
  VtiHeartbeatCommand[] commands;
  VtiHeartbeatCommand command;

  // Perform finish command processing on finished commands to close off command processing
  // for the commands. Completed or failed commands are deleted if the interface is connected.

  if (commandFinishFlag)
    {
    // A null command list ends processing for this call, skipping the processing phase as well.
    commands = heartbeatInfo.getCommands();

    if (commands == null)
      {
      return;
      }

    shutdownFlag = false;

    for (i = commands.length; i-- > 0;)
      {
      command = commands[i];

      // Skip any command that is not appropriate for finishing.

      if (command.getHostInterfaceId() != hostInterfaceId ||
        command.getStatus().equalsIgnoreCase(statusPending) ||
        command.getStatus().equalsIgnoreCase(statusInProgress))
        {
        continue;
        }

      // Write a completion message for a command that requests a shutdown, and indicate that a
      // shutdown is required.

      if (command.getShutdownFlag())
        {
        // Shutdown commands log their completion here, because the processing loop skips the
        // completion message for them. This keeps it to a single message.
        Log.info("!VTI_MSGFMT_HEARTBEAT_COMMAND_FINISH", command.toString());
        shutdownFlag = true;
        }

      // If the command has been completed or failed, delete it if the interface is currently
      // connected.

      if (!isConnected)
        {
        continue;
        }

      // Completed or failed commands are removed only while the interface is connected. Otherwise
      // they stay in heartbeatInfo and storage until a later finish pass on a connected interface.
      if (!command.getStatus().equalsIgnoreCase(statusCompleted) &&
        !command.getStatus().equalsIgnoreCase(statusFailed))
        {
        continue;
        }

      // Delete the command from storage and from the heartbeat information structure.

      try
        {
        deleteCommand(command);
        heartbeatInfo.removeCommand(command);
        }
      catch (StorageException e)
        {
        // A failed delete leaves the command in both storage and heartbeatInfo, so it is finished
        // again on a later pass.
        continue;
        }
      }

    if (shutdownFlag)
      {
      // Returns before the processing phase, so no further command runs once a shutdown has been
      // requested.
      VtiServer.shutdown();
      return;
      }
    }

  // Retrieve the central list of commands.

  commands = heartbeatInfo.getCommands();

  if (commands == null)
    {
    return;
    }

  // Process all commands associated with the corresponding host interface.

  for (i = 0; i < commands.length; i++)
    {
    command = commands[i];

    // Skip commands that belong to another host interface.

    if (command.getHostInterfaceId() != hostInterfaceId)
      {
      continue;
      }

    // Break out of the command processing loop if a shutdown request occurs since
    // processing will shut down the VTI Server and no further commands should be
    // executed.

    if (command.getShutdownFlag())
      {
      // A command that has already requested shutdown stops processing for this interface. Later
      // commands are left in the queue untouched.
      break;
      }

    // Retrieve the command status and skip processing if the command is not pending or in
    // progress.

    String status = command.getStatus();

    if (status.equalsIgnoreCase(statusPending) ||
      status.equalsIgnoreCase(statusInProgress))
      {
      // Retrieve the command name.

      String commandName = command.getCommand();

      // If the command is pending, save it and write a processing commencement message to the
      // log file.

      if (status.equalsIgnoreCase(statusPending))
        {
        try
          {
          // A failed save does not stop the command from running.
          saveCommand(null, command);
          }
        catch (StorageException e)
          {
          // Continue processing.
          }

        Log.info("!VTI_MSGFMT_HEARTBEAT_COMMAND_START", command.toString());
        }

      // Perform command processing for the current command.

      if (commandName.equalsIgnoreCase(appCheckCommand))
        {
        processAppCheckCommand(command);
        }
      else if (commandName.equalsIgnoreCase(appSynchCommand))
        {
        processAppSynchCommand(command);
        }
      else if (commandName.equalsIgnoreCase(binaryCheckCommand))
        {
        processBinaryCheckCommand(command);
        }
      else if (commandName.equalsIgnoreCase(configChangeCommand))
        {
        processConfigChangeCommand(command);
        }
      else if (commandName.equalsIgnoreCase(configSaveCommand))
        {
        processConfigSaveCommand(command);
        }
      else if (commandName.equalsIgnoreCase(disableCommand))
        {
        processDisableCommand(command);
        }
      else if (commandName.equalsIgnoreCase(ldbDownloadCommand))
        {
        processLdbCommand(command, 2);
        }
      else if (commandName.equalsIgnoreCase(ldbRefreshCommand))
        {
        processLdbCommand(command, 3);
        }
      else if (commandName.equalsIgnoreCase(ldbUploadCommand))
        {
        processLdbCommand(command, 4);
        }
      else if (commandName.equalsIgnoreCase(relayCloseCommand))
        {
        processRelayCloseCommand(command);
        }
      else if (commandName.equalsIgnoreCase(relayOpenCommand))
        {
        processRelayOpenCommand(command);
        }
      else if (commandName.equalsIgnoreCase(restartCommand))
        {
        processRestartCommand(command);
        }
      else if (commandName.equalsIgnoreCase(stopCommand))
        {
        processStopCommand(command);
        }
      else if (commandName.equalsIgnoreCase(traceMinusCommand))
        {
        processTraceMinusCommand(command);
        }
      else if (commandName.equalsIgnoreCase(tracePlusCommand))
        {
        processTracePlusCommand(command);
        }
      else
        {
        // Unrecognised command - log an error and fail the command.

        Log.error("!VTI_MSGFMT_HEARTBEAT_COMMAND_UNKNOWN", commandName);
        // The failed status then causes a save and an immediate heartbeat below, like any other
        // status change.
        command.setStatus(statusFailed);
        }

      // If the status has changed, save the command and schedule an immediate heartbeat for its
      // host interface. During finish processing, flag the interface so that the immediate
      // heartbeat is not replaced by the regular schedule.

      if (!command.getStatus().equals(status))
        {
        try
          {
          // A save failure is ignored; the in-memory status still stands and is saved again on a
          // later change.
          saveCommand(null, command);
          }
        catch (StorageException e)
          {
          // Continue processing.
          }

        j = clientInterfaces.length;

        do
          {
          // Searches backwards for the interface that owns the command. With three interfaces and
          // a match at index 1, j is tested at 2 and then at 1 and stops there. With no match, j
          // passes 0 and ends at -1, which the test below treats as not found.
          if (j-- <= 0)
            {
            break;
            }
          }
        while (clientInterfaces[j].getHostInterfaceId() != command.getHostInterfaceId());

        if (j >= 0)
          {
          nextHeartbeatTimes[j] = System.currentTimeMillis();

          if (commandFinishFlag)
            {
            // The caller schedules the next heartbeat only after this finish pass returns. Setting
            // the flag makes it keep the immediate time set above, rather than replacing it with
            // now plus the interval.
            heartbeatInterruptFlags[j] = true;
            }
          }
        }

      // Look at the processing result for the command. If processing failed, write a failure
      // message to the log file and continue with the next command.

      status = command.getStatus();

      // A failed or completed command lets the loop move on to the next command. A command still
      // pending or in progress ends the loop, so the commands of one interface run one at a time
      // in queue order, and a command waiting for data holds back those after it.
      if (status.equalsIgnoreCase(statusFailed))
        {
        Log.error("!VTI_MSGFMT_HEARTBEAT_COMMAND_FAILURE", command.toString());
        continue;
        }

      // Write a successful completion message to the log file.

      if (status.equalsIgnoreCase(statusCompleted))
        {
        if (!command.getShutdownFlag())
          {
          Log.info("!VTI_MSGFMT_HEARTBEAT_COMMAND_FINISH", command.toString());
          }

        continue;
        }

      // The command is still pending or in progress, defer further processing until the next
      // run.

      break;
      }
    }
  } // end private final void processCommandQueue


/** Performs explicit application synchronization processing.

@param command Object that contains the heartbeat command to process */

private final void processAppSynchCommand
  (
  VtiHeartbeatCommand command
  )
  {
  int appId;
  int hostInterfaceId;
  int versionId;
  int paramIndex;
  String[] parameters;
  VtiApplicationInfo applicationInfo;
  VtiHostClientInterface hciClient;

  // If the command is pending, have a new status generated immediately.

  if (command.getStatus().equals(statusPending))
    {
    // Return immediately to the caller if application data has not yet been loaded, so that
    // the request will be retried in future processing cycles.

    if (!VtiApplicationCacheManager.hasApplicationList())
      {
      // The status stays pending, so the command is tried again on a later pass and blocks later
      // commands for this interface until the list is loaded.
      return;
      }

    // Parse the application ID and version ID parameters.

    hostInterfaceId = command.getHostInterfaceId();
    parameters = command.getParameters();
    paramIndex = 0;

    try
      {
      // paramIndex holds the 1-based position of the parameter being converted. For parameters
      // "12" and "x", the second conversion fails with paramIndex 2, and the message reports "2"
      // and "x".
      paramIndex = 1;
      appId = Converter.stringToInteger(parameters[0]);
      paramIndex = 2;
      versionId = Converter.stringToInteger(parameters[1]);
      }
    catch (NumberFormatException e)
      {
      // Generate a message indicating that a parameter value is not a valid integer.

      Log.error("!VTI_MSGFMT_HEARTBEAT_COMMAND_PARAMETER_INVALID",
        Converter.integerToString(paramIndex), parameters[paramIndex - 1]);
      command.setStatus(statusFailed);
      return;
      }

    // Locate the corresponding application information, and request synchronization
    // for it prior to saving it in the command monitoring object.

    applicationInfo = VtiApplicationCacheManager.getApplicationInfo(
      hostInterfaceId, appId, versionId);

    if (applicationInfo == null)
      {
      // Generate a message indicating that the application ID and version ID are not found.

      Log.error("!VTI_MSGFMT_APPL_NOT_FOUND",
        Converter.integerToString(appId), Converter.integerToString(versionId));
      command.setStatus(statusFailed);
      return;
      }

    hciClient = (VtiHostClientInterface)VtiHostInterface.getInterfaceById(hostInterfaceId);
    applicationInfo.setSynchronizationRequestedFlag(true);
    VtiApplicationCacheManager.checkApplications(hciClient);
    command.setMonitoringObject(applicationInfo);
    // Left in progress with the application information as its monitoring object; later passes
    // finish it in the branch below.
    command.setStatus(statusInProgress);
    return;
    }

  // Mark the command as completed once the synchronization request has been serviced.

  applicationInfo = (VtiApplicationInfo)command.getMonitoringObject();

  // The command stays in progress, holding back later commands for its interface, until the
  // synchronization requested flag on the application information is cleared.
  if (!applicationInfo.getSynchronizationRequestedFlag())
    {
    command.setStatus(statusCompleted);
    }
  } // end private final void processAppSynchCommand


/** Performs binary file consistency checking processing.

@param command Object that contains the heartbeat command to process */

private final void processBinaryCheckCommand
  (
  VtiHeartbeatCommand command
  )
  {
  // If the command is pending, have a new status generated immediately.

  if (command.getStatus().equals(statusPending))
    {
    // Return immediately to the caller if binary file data has not yet been loaded, so that
    // the request will be retried in future processing cycles.

    if (!VtiApplicationCacheManager.hasLoadedBinaryFileData())
      {
      // The status stays pending until binary file data is loaded, holding back later commands for
      // this interface.
      return;
      }

    // Perform the binary file check operation.

    VtiBinaryFileManager.checkBinaryFiles((VtiHostClientInterface)
      VtiHostInterface.getInterfaceById(command.getHostInterfaceId()), true, true);

    command.setStatus(statusCompleted);
    }
  } // end private final void processBinaryCheckCommand


/** Performs LDB request processing. These can be LDB downloads, refreshes or uploads. The
	request is placed on the LDB request queue and the command status is updated when the
	request has been processed.

@param command Object that contains the heartbeat command to process
@param type    Type of LDB related request */

private final void processLdbCommand
  (
  VtiHeartbeatCommand command,
  int                 type
  )
  {
  int hostInterfaceId;
  String ldbId;
  String[] parameters;
  VtiLdbRequest ldbRequest;

  // If the command is pending, have a new status generated immediately.

  if (command.getStatus().equals(statusPending))
    {
    // Return immediately to the caller if application data has not yet been loaded, so that
    // the request will be retried in future processing cycles.

    if (!VtiApplicationCacheManager.hasApplicationList())
      {
      // The status stays pending until the application list is loaded.
      return;
      }

    // Schedule the LDB request.

    hostInterfaceId = command.getHostInterfaceId();
    parameters = command.getParameters();
    ldbId = parameters[0];

    // Only the first parameter is checked. An empty LDB ID fails the command without scheduling a
    // request.
    if (ldbId.length() == 0)
      {
      Log.error("!VTI_MSGFMT_HEARTBEAT_COMMAND_PARAMETER_MISSING", "1");
      command.setStatus(statusFailed);
      return;
      }

    // The type passed by processCommandQueue is 2 for download, 3 for refresh and 4 for upload.
    ldbRequest = new VtiLdbRequest(hostInterfaceId, ldbId, type);
    VtiLdbManager.scheduleRequest(ldbRequest, false);
    command.setMonitoringObject(ldbRequest);
    // The request becomes the monitoring object, polled on later passes until it is processed.
    command.setStatus(statusInProgress);
    return;
    }

  // Once the request has been processed, set the command status according to whether it was
  // successful.

  ldbRequest = (VtiLdbRequest)command.getMonitoringObject();

  // Until the request is flagged as processed, the status stays in progress and the command is
  // checked again on later passes.
  if (ldbRequest.getProcessedFlag())
    {
    if (ldbRequest.getSuccessfulFlag())
      {
      command.setStatus(statusCompleted);
      }
    else
      {
      command.setStatus(statusFailed);
      }
    }
  } // end private final void processLdbCommand
}
