package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a system command which may be executed
 */
public final class VtiSystemCommand
{
  private String shell;
  private String command;
  private int shellOverride;
  private int exitValue;
  private boolean ranToCompletion;

  /**
   * Constructs a new object representing the system commands
   *
   * @param command the system command
   */
  public VtiSystemCommand(String command)
  {
    this(null,command);
  }

  /**
   * Constructs a new object representing the system command;
   * the operating system default shell is used
   *
   * @param shell not used
   * @param command the system command to execute
   */
  public VtiSystemCommand(String shell, String command)
  {
    this(null, command, -1);
  }

  /**
   * Constructs a new object representing the system command
   *
   * @param shell the name of the shell to use to execute the command
   * @param command the system command to execute
   * @param shellOverride when > 0, the command is passed to the shell
   *          through its standard input; when 0, the command is passed
   *          on the shell's command line; when negative, the operating
   *          system default is used
   */
  public VtiSystemCommand(String shell, String command, int shellOverride)
  {
    this.shell = shell;
    this.command = command;
    this.shellOverride = shellOverride;
  }

  /**
   * Executes the system command and waits for completion;
   * logs the output of the command and outputs a default message
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute()
    throws Exception
  {
    execute(null, 30, true);
  }

  /**
   * Executes the system command and waits for completion;
   * logs the output of the command and outputs a default message
   *
   * @param  timeoutSeconds   the timeout period in seconds
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute(int timeoutSeconds)
    throws Exception
  {
    execute(null, timeoutSeconds, true);
  }

  /**
   * Executes the system command and waits for completion
   *
   * @param  logOutput  set to true if the output from the command should
   *                    be written to the log
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute(boolean logOutput)
    throws Exception
  {
    execute(null, 30, logOutput);
  }

  /**
   * Executes the system command and waits for completion;
   * logs the output of the command and outputs a default message
   *
   * @param  replacements  an array of pairs of strings representing
   *                       original values and replacement values
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute(String[][] replacements)
    throws Exception
  {
    execute(replacements, 30, true);
  }

  /**
   * Executes the system command and waits for completion
   *
   * @param  timeoutSeconds  the timeout period in seconds
   * @param  logOutput  set to true if the output from the command should
   *                    be written to the log
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute(int timeoutSeconds, boolean logOutput)
    throws Exception
  {
    execute(null, timeoutSeconds, logOutput);
  }

  /**
   * Executes the system command and waits for completion;
   * logs the output of the command and outputs a default message
   *
   * @param  replacements  an array of pairs of strings representing
   *                       original values and replacement values
   * @param  timeoutSeconds  the timeout period in seconds
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute(String[][] replacements, int timeoutSeconds)
    throws Exception
  {
    execute(replacements, timeoutSeconds, true);
  }

  /**
   * Executes the system command and waits for completion
   *
   * @param  replacements  an array of pairs of strings representing
   *                       original values and replacement values
   * @param  logOutput  set to true if the output from the command should
   *                    be written to the log
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute(String[][] replacements, boolean logOutput)
    throws Exception
  {
    execute(replacements, 30, logOutput);
  }

  /**
   * Executes the system command and waits for completion
   *
   * @param  replacements  an array of pairs of strings representing
   *                       original values and replacement values
   * @param  timeoutSeconds  the timeout period in seconds
   * @param  logOutput  set to true if the output from the command should
   *                    be written to the log
   *
   * @throws Exception when an error occurs executing the system command
   */
  public final void execute(
    String[][] replacements, int timeoutSeconds, boolean logOutput)
    throws Exception
  {
    String command;
    int i;
    Process process = null;

    ranToCompletion = false;

    //
    // Replace substitution tokens in the command
    //
    command = this.command;

    if (command.indexOf('&') >= 0)
    {
      if (replacements != null)
      {
        for (i = 0; i < replacements.length; ++i)
        {
          if (command.indexOf(replacements[i][0]) >= 0)
          {
            command = StringUtil.stringReplace(
              command, replacements[i][0], replacements[i][1]);
          }
        }
      }

      if (command.indexOf("&ampersand&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&ampersand&", "&");
      }

      Date currentDate = Calendar.getInstance().getTime();

      // replace century
      if (command.indexOf("&century&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&century&", DateFormatter.format("yyyy", currentDate));
      }

      // replace day
      if (command.indexOf("&day&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&day&", DateFormatter.format("dd", currentDate));
      }

      //replace hour
      if (command.indexOf("&hour&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&hour&", DateFormatter.format("HH", currentDate));
      }

      //replace minute
      if (command.indexOf("&minute&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&minute&", DateFormatter.format("mm", currentDate));
      }

      //replace month
      if (command.indexOf("&month&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&month&", DateFormatter.format("MM", currentDate));
      }

      //replace second
      if (command.indexOf("&second&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&second&", DateFormatter.format("ss", currentDate));
      }

      //replace year
      if (command.indexOf("&year&") >= 0)
      {
        command = StringUtil.stringReplace(
          command, "&year&", DateFormatter.format("yy", currentDate));
      }
    } // end of if (command.indexOf('&') >= 0)

    if (logOutput)
    {
      Log.info("!VTI_MSGFMT_SYSTEM_COMMAND_EXECUTING",command);
    }
    else
    {
      Log.trace(0, "!VTI_MSGFMT_SYSTEM_COMMAND_EXECUTING", command);
    }

    try
    {
      String name = System.getProperty("os.name");
      boolean isWindows;
      String shell;
      String systemCommand;
      String stdin;
      long endTime;
      boolean isRunning;
      boolean stdinFlag;
      int processExitValue = 0;

      if (name.toLowerCase().indexOf("windows") >= 0)
      {
        isWindows = true;
      }
      else
      {
        isWindows = false;
      }

      //
      // By default, Windows passes the command on the shell's command line
      //
      if (isWindows)
      {
        if (this.shell == null || this.shell.length() == 0)
        {
          shell = "cmd.exe /c";
        }
        else
        {
          shell = this.shell;
        }
        stdinFlag = false;
      }
      // Other systems pass the command through the shell's standard input
      else
      {
        if (this.shell == null || this.shell.length() == 0)
        {
          shell = "sh -s";
        }
        else
        {
          shell = this.shell;
        }
        stdinFlag = true;
      }

      if (this.shellOverride >= 0)
      {
        if (this.shellOverride > 0)
        {
          stdinFlag = true;
        }
        else
        {
          stdinFlag = false;
        }
      }

      // Pass the command to the shell through its standard input
      if (stdinFlag == true)
      {
        systemCommand = shell;
        stdin = command;
      }
      else
      {
        String cmd = shell.trim();
        String cmd2 = command.trim();

        if (isWindows)
        {
          cmd = cmd.toLowerCase();
          cmd2 = cmd2.toLowerCase();
        }

        if (cmd2.startsWith(cmd))
        {
          systemCommand = command;
        }
        else
        {
          systemCommand = shell + " " + command;
        }
        stdin = null;
      }

      //
      // Run user-defined command as single command within a new
      // instance of shell
      //
      process = Runtime.getRuntime().exec(systemCommand);

      if (stdin != null)
      {
        // Write the command to the standard input of the shell
        OutputStream stdout = process.getOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(stdout);
        writer.write(stdin);
        writer.flush();
        writer.close();
      }

      endTime = 0;

      if (timeoutSeconds > 0)
      {
        endTime = System.currentTimeMillis() + (timeoutSeconds * 1000L);
      }

      InputStream reader = process.getInputStream();
      InputStream errReader = process.getErrorStream();

      StringBuffer linebuffer = new StringBuffer();

      isRunning = true;
      boolean exited = false;

      while (isRunning == true)
      {
          while (errReader.available() > 0)
          {
            errReader.read();
          }

          // Always drain the output; it is logged only when requested
          {
            // Avoid a NullPointerException
            if (reader == null)
            {
              reader = process.getInputStream();
              // Stop waiting if there is still nothing to read
              if (reader == null)
              {
                break;
              }
            }

            while (reader.available() > 0)
            {
              int ch = reader.read();

              if (!logOutput)
              {
                continue;
              }
              
              if (ch == -1)
              {
                if (linebuffer.length() > 0)
                {
                  Log.info(linebuffer.toString());
                  linebuffer.setLength(0);
                }
                continue;
              }

              if ((char)ch == (char)'\n')
              {
                Log.info(linebuffer.toString());
                linebuffer.setLength(0);
              }
              else if ((char)ch != (char)'\r')
              {
                linebuffer.append((char)ch);
              }
            }
          }

        try
        {
          processExitValue = process.exitValue();
          if (exited)
          {
            isRunning = false; // the run was successful
            ranToCompletion = true;
          }
          // Make one more pass to read the remaining output
          exited = true;
        }
        catch (IllegalThreadStateException its) // This exception is thrown if the process is still running
        {
          if (VtiServer.finished())
          {
            isRunning = false;
            break;
          }

          if (endTime > 0 &&
            System.currentTimeMillis() >= endTime)
          {
            Log.error("!VTI_MSGFMT_SYSTEM_COMMAND_TIMEOUT",command);
            isRunning = false;
            break;
          }

          EnhancedThread.snoozeCurrentThread(50);
        }
      } // end of while (isRunning == true)

      if (logOutput && linebuffer.length() > 0)
      {
        Log.info(linebuffer.toString());
        linebuffer.setLength(0);
      }

      exitValue = processExitValue;
      process.destroy();
    }
    catch (Exception e)
    {
      if (process != null)
      {
        process.destroy();
      }
      throw e;
    }
  } // end of execute(replacements, timeoutSeconds, logOutput)

  /**
   * Gets the exit value
   *
   * @return the exit value
   */
  public final int getExitValue()
  {
    return(exitValue);
  }

  /**
   * Gets a flag indicating whether or not the command was ran to completion
   *
   * @return a flag indicating whether or not the command was ran to completion
   */
  public final boolean getRanToCompletionFlag()
  {
    return(ranToCompletion);
  }

  /**
   * Returns the system command as a string
   *
   * @return the system command as a string
   */
  public final String toString()
  {
    return(command);
  }
} // end of public final class VtiSystemCommand
