package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.util.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * VTI Command Port Connection Class
 *
 * This class is used to provide command processing for the VTI Command Port
 * connections.
 */
public final class VtiCommandPortConnection extends TcpIpConnection
{
  // Internal variables
  private boolean commandMode = true;
  private int expectedLength;
  private int receivedLength;
  private ByteArrayOutputStream configBuffer;
  private String configFileName = null;
  private VtiCommandPortLogHandler logHandler = null;

  /**
   * Constructor
   *
   * @param commandPort
   * @param configuration
   */
  public VtiCommandPortConnection(VtiCommandPort commandPort,
                                  Object configuration)
  {
    super("!VTI_THREAD_NAME_COMMAND_PORT_CONNECTION",
          Converter.integerToString(commandPort.getPortNumber()),
          Converter.integerToString(commandPort.getNextConnectionThreadNumber()),
          commandPort,
          configuration,
          commandPort.getInputHandler(),
          true);
  }

  /**
   * This method is used to obtain the resource id for the connection type
   * name for this connection type.
   *
   * @returns String
   */
  public final String getConnectionTypeNameResourceId()
  {
    return "VTI_CONN_TYPE_COMMAND_PORT";
  }

  /**
   * This method is responsible for handling any cleanup needed when closing
   * a connection.
   */
  public final void close()
  {
    /* If we have defined any transient log handler, then this will have to be removed.  */
    if (logHandler != null)
    {
      Log.removeHandler(logHandler);
      logHandler = null;
    }

    super.close();
  }

  /**
   * This method is responsible for processing the input from the connection.
   *
   * @param packet
   * @returns int
   */
  public final int processInput(byte[] packet)
    throws ConnectionClosingException
  {
    /* If command mode is set, then process received input as a command.  */
    if (commandMode)
    {
      /* Locate the end of a command in the buffer.  */
      String commandString = new String(packet);
      int lineFeedIndex = commandString.indexOf((int)'\n');

      /* If there is no end of line character, then we need to read some more data
         before a command can be extracted.  */
      if (lineFeedIndex < 0)
      {
        return packet.length;
      }
      else
      {
        /* Determine how much data to return as unread in the input buffer.  */
        int characterCount = packet.length - lineFeedIndex - 1;

        /* Turn the packet into a string.  */
        String fullCommand = "";
        if (lineFeedIndex > 0)
        {
          fullCommand = commandString.substring(0, lineFeedIndex);
        }

        fullCommand = StringUtil.stringReplace(fullCommand, "\r", "");
        fullCommand = fullCommand.trim();
        Log.info("!VTI_MSGFMT_GOT_COMMAND", fullCommand);

        /* Extract the command from the full command.  */
        String command;
        String[] parameterList = new String[0];
        int spaceIndex = fullCommand.indexOf(' ');
        if (spaceIndex >= 0)
        {
          /* Extract the command.  */
          command = fullCommand.substring(0, spaceIndex);

          /* Insert the parameters into an array.  */
          String parameterString = fullCommand.substring(spaceIndex + 1);
          StringTokenizer st = new StringTokenizer(parameterString);
          int parameterCount = st.countTokens();
          parameterList = new String[parameterCount];

          int i = 0;
          while (st.hasMoreTokens())
          {
            parameterList[i++] = st.nextToken();
          }
        }
        else
        {
          command = fullCommand;
        }

        /* Determine which command has been received and process the command.  */
        String backupCommand = Resources.get("VTI_COMMAND_BACKUP");
        String backupIncrCommand = Resources.get("VTI_COMMAND_BACKUPINCR");
        String getConfigCommand = Resources.get("VTI_COMMAND_GETCONFIG");
        String putConfigCommand = Resources.get("VTI_COMMAND_PUTCONFIG");
        String relayCloseCommand = Resources.get("VTI_COMMAND_RELAYCLOSE");
        String relayOpenCommand = Resources.get("VTI_COMMAND_RELAYOPEN");
        String restartCommand = Resources.get("VTI_COMMAND_RESTART");
        String statusCommand = Resources.get("VTI_COMMAND_STATUS");
        String stopCommand = Resources.get("VTI_COMMAND_STOP");
        String threadsCommand = Resources.get("VTI_COMMAND_THREADS");
        String traceMinusCommand = Resources.get("VTI_COMMAND_TRACEMINUS");
        String tracePlusCommand = Resources.get("VTI_COMMAND_TRACEPLUS");

        /* If the command is to backup, then perform the request.  */
        if (command.equalsIgnoreCase(backupCommand))
        {
          processBackupCommand(parameterList, false);

          return characterCount;
        }

        /* If the command is to backup an incremental change then perform the request.  */
        if (command.equalsIgnoreCase(backupIncrCommand))
        {
          processBackupCommand(parameterList, true);

          return characterCount;
        }

        /* If the command is to retrieve the active configuration, then process this command.  */
        if (command.equalsIgnoreCase(getConfigCommand))
        {
          processGetConfigCommand(parameterList);
        }
        else

        /* If the command is to upload a new configuration, then process this command.  */
        if (command.equalsIgnoreCase(putConfigCommand))
        {
          processPutConfigCommand(parameterList);

          return characterCount;
        }
        else

        /* If the command is to close an open relay connection, then process this command.  */
        if (command.equalsIgnoreCase(relayCloseCommand))
        {
          processRelayCloseCommand(parameterList);
        }
        else

        /* If the command is to open a relay connection, then process this command.  */
        if (command.equalsIgnoreCase(relayOpenCommand))
        {
          processRelayOpenCommand(parameterList);
        }
        else

        /* If the command is to shutdown the server and restart, then process this command.  */
        if (command.equalsIgnoreCase(restartCommand))
        {
          processRestartCommand(parameterList);
        }
        else

        /* If the command is to determine the current server status, then process this command.  */
        if (command.equalsIgnoreCase(statusCommand))
        {
          processStatusCommand(parameterList);
        }
        else

        /* If the command is to shutdown the server, then process this command.  */
        if (command.equalsIgnoreCase(stopCommand))
        {
          processStopCommand(parameterList);
        }
        else
          
        /* If the command is to display a list of active server threads, then process this command.  */
        if (command.equalsIgnoreCase(threadsCommand))
        {
          processThreadsCommand(parameterList);
        }
        else
          
        /* If the command is to decrease server trace capability, then process this command.  */
        if (command.equalsIgnoreCase(traceMinusCommand))
        {
          processTraceCommand(parameterList, false);
        }
        else

        /* If the command is to increase server trace capability, then process this command.  */
        if (command.equalsIgnoreCase(tracePlusCommand))
        {
          processTraceCommand(parameterList, true);
        }

        /* Otherwise the command is unknown.  Process the unknown command.  */
        else
        {
          /* Display an error notification to the client and then close the connection.  */
          String message = Resources.get("VTI_MSGFMT_UNKNOWN_COMMAND", command);
          write(message + "\n\r");
        }
      }

      /* Increment the message count.  */
      incrementMessageCount();

      /* Because all commands are single line commands, close the connection now.  */
      throw new ConnectionClosingException();
    }

    /* If we are at this point, then command mode has been set to false.  Place the current
       input into the configuration stream.  */
    int numBytes = Math.min(packet.length, (expectedLength - receivedLength));
    configBuffer.write(packet, 0, numBytes);
    receivedLength += numBytes;

    /* If the full length of the configuration file has not yet been received, then
       allow more data to be read before processing can continue.  */
    if (configBuffer.size() < expectedLength) return 0;

    /* Attempt to read the new configuration.  */
    byte[] configData = configBuffer.toByteArray();
    ByteArrayInputStream configStream = new ByteArrayInputStream(configData);
    ConfigFile configFile = new ConfigFile();
    try
    {
      configFile.read(configStream);
    }
    catch (ConfigSyntaxException cse)
    {
      /* Display a message about the syntax exception and then close the connection.  */
      write(cse.getMessage() + "\n\r");
      throw new ConnectionClosingException();
    }
    catch (IOException ex)
    {
      /* Display a message about the i/o error and then close the connection.  */
      String message = Resources.get("VTI_MSGFMT_CONFIG_FILE_READ_IO_ERROR");
      write(message + "\n\r");
      throw new ConnectionClosingException();
    }

    /* If the configuration file name is not set, then overwrite the active
       configuration file.  */
    if (configFileName == null) configFileName = VtiServer.getConfigFile().getFileName();

    /* Update the configuration file.  */
    try
    {
      configFile.write(configFileName);
    }
    catch (IOException ex)
    {
      /* Display a message about the i/o error and then close the connection.  */
      String message = Resources.get("VTI_MSGFMT_CONFIG_FILE_WRITE_IO_ERROR");
      write(message + "\n\r");
      throw new ConnectionClosingException();
    }

    /* Display a message about the configuration file being written and then close
       the connection.  */
    String message = Resources.get("VTI_MSGFMT_CONFIG_FILE_WRITTEN");
    write(message + "\n\r");
    throw new ConnectionClosingException();
  }

  /**
   * This method is used to process the backup command.
   *
   * @param parameters
   * @param incremental
   */
  private final void processBackupCommand(String[] parameters,
                                          boolean incremental)
  {
    /* If a log handler is already active, then remove the handler.  */
    if (logHandler != null)
    {
      Log.removeHandler(logHandler);
    }

    /* Create a new command port log handler for the connection and then add
       the log handler.  */
    logHandler = new VtiCommandPortLogHandler(this);
    Log.addHandler(logHandler);

    /* Schedule a backup request with the backup/restore manager (3 = incremental, 1 = full).  */
    VtiBackupRestoreManager.scheduleRequest(new VtiBackupRestoreRequest((incremental ? 3 : 1), true), true, false);
  }

  /**
   * Internal method to process a relay close command.
   *
   * @param parameters
   */
  private final void processRelayCloseCommand(String[] parameters)
  {
    VtiConnectionManager.closeRelayConnection();
  }

  /**
   * Internal method to process a relay open command.
   *
   * @param parameters
   */
  private final void processRelayOpenCommand(String[] parameters)
  {
    VtiConnectionManager.openRelayConnection();
  }

  /**
   * This method is used to process the restart command.
   *
   * @param parameters
   */
  private final void processRestartCommand(String[] parameters)
  {
    /* Display a message about the server restarting and then initiate the shutdown
       sequence.  */
    String message = Resources.get("VTI_MSGFMT_RESTARTING");
    write(message + "\n\r");
    VtiServer.setRestart(true);
    VtiServer.shutdown();
  }

  /**
   * This method is used to process the stop command.
   *
   * @param parameters
   */
  private final void processStopCommand(String[] parameters)
  {
    /* Display a message about the server stopping and then initiate the shutdown
       sequence.  */
    String message = Resources.get("VTI_MSGFMT_STOPPING");
    write(message + "\n\r");
    VtiServer.shutdown();
  }

  /**
   * Internal method to process a status command.
   *
   * @param parameters
   */
  private final void processStatusCommand(String[] parameters)
  {
    /* Write a message about the current status of the server.  */
    String message = Resources.get("VTI_MSGFMT_STATUS", new Object[] { Version.getVersion(), DateFormatter.format(VtiServer.getDateFormat(), VtiServer.getStartDateTime()), VtiServer.getHostName(), Converter.integerToString(VtiServer.getProcessId()) });
    
    write(message + "\n\r");
  }

  /**
   * This method is used to process the threads command.
   *
   * @param parameters
   */
  private final void processThreadsCommand(String[] parameters)
  {
    /* Determine which threads are in the current VTI thread group.  */
    ThreadGroup vtiThreadGroup = VtiServer.getVtiThreadGroup();
    Thread[] threadList = new Thread[vtiThreadGroup.activeCount()];
    int nbrThreads = vtiThreadGroup.enumerate(threadList);

    /* If no threads have been identified, then simply write a message to the client.  */
    if (nbrThreads < 1)
    {
      String message = Resources.get("VTI_MSGFMT_NO_ACTIVE_THREADS");
      write(message + "\n\r");
      return;
    }
    
    /* Initialize variables */
    String userThreadResourceId = "VTI_LABEL_THREAD_TYPE_USER";
    String daemonThreadResourceId = "VTI_LABEL_THREAD_TYPE_DAEMON";
    String daemonThreadStr = Resources.get(daemonThreadResourceId);
    String userThreadStr = Resources.get(userThreadResourceId);

    /* Write a line to the client regarding each active thread.  */
    for (int i = 0; i < nbrThreads; i++)
    {
      /* Get the thread at the current index.  */
      Thread thread = threadList[i];
      
      /* Obtain the name, status, and type of the thread.  */
      String threadName = thread.getName();
      String threadStatus;
      if (thread instanceof EnhancedThread)
      {
        threadStatus = ((EnhancedThread)thread).getThreadStatus();
      }
      else
      {
        threadStatus = Resources.get("VTI_LABEL_UNKNOWN");
      }

      String threadType = thread.isDaemon() ? daemonThreadStr : userThreadStr;

      /* Build a show thread message and then display the message.  */
      String showThreadMessage = Resources.get("VTI_MSGFMT_SHOW_THREAD", new Object[] { threadName, threadType, threadStatus });
      write(showThreadMessage + "\n\r");
    }
  }

  /**
   * Internal method to process a trace command.
   *
   * @param parameters
   * @param increase
   */
  private final void processTraceCommand(String[] parameters,
                                         boolean increase)
  {
    /* Update the trace settings based on the values of the increase parameter.  */
    VtiServer.changeTraceSetting(increase);

    /* Obtain the current trace settings.  */
    boolean traceOn = VtiServer.getTraceFlag();
    int traceLevel = VtiServer.getTraceLevel();

    /* Display a message about the trace settings.  */
    String message;
    if (traceOn)
    {
      message = Resources.get("VTI_MSGFMT_TRACE_ENABLED", Converter.integerToString(traceLevel));
    }
    else
    {
      message = Resources.get("VTI_MSGFMT_TRACE_DISABLED");
    }
    write(message + "\n\r");
  }

  /**
   * This private method provides processing for a GETCONFIG command.
   *
   * @param parameters
   */
  private final void processGetConfigCommand(String[] parameters)
  {
    /* Get the current configuration file.  */
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ConfigFile configFile = VtiServer.getConfigFile();

    /* Attempt to write the configuration to a byte array.  */
    try
    {
      configFile.write(baos);
    }
    catch (IOException ex)
    {
      /* Display an error message to the connection.  */
      String message = Resources.get("VTI_MSGFMT_CONFIG_FILE_READ_IO_ERROR");
      write(message + "\n\r");
      return;
    }

    /* Send the configuration back to the connection.  */
    byte[] configBytes = baos.toByteArray();
    write(configBytes);
  }

  /**
   * This private method provides processing for a PUTCONFIG command.
   *
   * @param parameters
   */
  private final void processPutConfigCommand(String[] parameters)
  {
    /* Make sure that the length of the configuration file has been provided.  */
    int fileLength;
    if (parameters.length == 0)
    {
      String message = Resources.get("VTI_MSGFMT_NO_FILE_LENGTH");
      write(message + "\n\r");
      return;
    }

    /* Extract the file length.  */
    try
    {
      fileLength = Integer.parseInt(parameters[0]);
      if (fileLength < 0) throw new NumberFormatException();
    }
    catch (NumberFormatException nfe)
    {
      /* Display an error regarding the non-numeric file length.  */
      String message = Resources.get("VTI_MSGFMT_NON_NUMERIC_FILE_LENGTH", parameters[0]);
      write(message + "\n\r");
      return;
    }

    /* If a configuration file name is provided, then use it as the target file, in the folder
       of the active configuration file.  */
    if (parameters.length > 1)
      configFileName = new File(new File(VtiServer.getConfigFile().getFileName()).getAbsoluteFile().getParentFile(),
                                new File(parameters[1]).getName()).getPath();

    /* Initialize variables for reading the new configuration.  */
    commandMode = false;
    configBuffer = new ByteArrayOutputStream();
    expectedLength = fileLength;
    receivedLength = 0;
  }
}
