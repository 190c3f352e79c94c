package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.dialup.Dialup;
import au.com.velvaza.ecssdk.dialup.DialupException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.DateParseException;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.util.Date;

/**
 * This class represents an on-demand dialup connection configured
 * in the config file. The dialup connection is managed in a background
 * thread and automatically opened and closed as required.
 */

public final class VtiDialupConnection
{

    // Constants
    public static final int DISCONNECTED = 0;
    public static final int AUTO_CONNECT_STARTING = 1;
    public static final int AUTO_CONNECT_STARTED = 2;
    public static final int AUTO_CONNECT_COMPLETE = 3;
    public static final int AUTO_CONNECT_FINISHING = 4;
    public static final int EXIT_CONNECT_STARTING = 5;
    public static final int EXIT_CONNECT_STARTED = 6;
    public static final int EXIT_CONNECT_COMPLETE = 7;
    public static final int EXTERNAL_CONNECT_STARTED = 8;
    public static final int EXTERNAL_CONNECT_COMPLETE = 9;

    // Private vars
    private int[][] timeWindows; // An array of start/stop pairs, each
                                // an integer in the form HHMMSS

    private int autoConnectTimeout; // Number of seconds to allow for the
                                    // connection to complete and display its UI

    private long autoConnectDeadline; // System time after which auto connection
                                      // is abandonned.

    private int connectionStatus = DISCONNECTED;

    private String password; // The dialup connection's login password
    private String settingsName; // The name of the dialup connection settings
                                // symbol to be opened
    private String username; // The dialup connection's login username
    /**
     * -1 means no error, 0 means disabled until a connected status is seen, and any other value is
     * the time in ms before which no reconnect is tried.
     */
    private long errorUntil = -1; // Don't attempt to reconnect until this time

    private String connectionName; // The name of the connection in the
                                    // config file (i.e. the "XXX" in
                                    // "Dialup Connection:XXX"

    private int reconnectInterval; // Number of seconds to wait after failure
                                    // before attempting to reconnect

    /**
    * Connects the dialup connection.  Note that using null as the username
    * or password will cause the configured value of the connection to be used.
    *
    * @param throwOnError If true, the connection will throw a DialupException
    *        rather than putting the connection into the error state.
    *
    * @param manualUsername manually specify the username, otherwise null.
    *
    * @param manualPassword manually specify the password, otherwise null.
    *
    * @param immediate The call is to block until the connection completes.
    */
    public final synchronized void connect(boolean throwOnError,
                                            String manualUsername,
                                            String manualPassword,
                                         boolean immediate)
        throws DialupException
    {
        // Arguments left null fall back to the configured username and password, which may
        // themselves be null when those keys are absent from the config file.
        Log.info("!VTI_MSGFMT_DIALUP_OPENING", connectionName);

        if (manualUsername == null)
            manualUsername = username;

        if (manualPassword == null)
            manualPassword = password;

        try
        {
            // With immediate false this only starts the dial; checkStatus later moves the state
            // from STARTING to STARTED to COMPLETE.
            Dialup.connect(settingsName, manualUsername, manualPassword, immediate);

        }
        catch (UnsatisfiedLinkError e)
        {
            // UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own
            // handler; the block below would not catch it.
            Log.abort ("!VTI_MSGFMT_DIALUP_MISSING_LIBRARY", e);
        }
        catch (Exception e)
        {
            Log.error("!VTI_MSGFMT_DIALUP_OPEN_FAILED", connectionName, e);
            // throwOnError also marks a caller-driven (EXIT) connection as opposed to a
            // manager-driven (AUTO) one.
            if (throwOnError)
                throw new DialupException(e);
            else
                setErrorState();

            // On failure connectionStatus is left as it was, so a failed dial never enters a
            // STARTING or COMPLETE state.
            return;
        }

        // A blocking connect that returned without an exception has already succeeded, so the
        // state can skip straight to COMPLETE.
        if (immediate)
        {
            Log.info("!VTI_MSGFMT_DIALUP_OPEN_SUCCEEDED", connectionName);
            if (throwOnError)
                connectionStatus = EXIT_CONNECT_COMPLETE;
            else
                connectionStatus = AUTO_CONNECT_COMPLETE;
        }
        else
        {
            // A timeout of zero or less leaves the deadline at 0, meaning an auto connect that
            // reports closed is never abandoned. For example, a 60 second timeout gives a deadline
            // 60000 ms from now.
            if (autoConnectTimeout <= 0)
                autoConnectDeadline = 0;
            else
                autoConnectDeadline = System.currentTimeMillis() +
                                        (autoConnectTimeout * 1000L);

            if (throwOnError)
                connectionStatus = EXIT_CONNECT_STARTING;
            else
                connectionStatus = AUTO_CONNECT_STARTING;
        }
    }

    /**
    * Get a description of what status the connection is in at the moment.
    */

    public final String getConnectionStatusName()
    {
        String result;

        // EXTERNAL_CONNECT_STARTED and AUTO_CONNECT_FINISHING have no case of their own and report
        // the UNKNOWN label.
        switch (connectionStatus)
        {
            case DISCONNECTED:
                result =
                    "VTI_LABEL_DIALUP_DISCONNECTED";
                break;

            case AUTO_CONNECT_STARTING :
            case AUTO_CONNECT_STARTED :
                result =
                    "VTI_LABEL_DIALUP_CONNECTING_AUTO";
                break;

            case AUTO_CONNECT_COMPLETE :
                result =
                    "VTI_LABEL_DIALUP_CONNECTED_AUTO";
                break;

            case EXIT_CONNECT_STARTING :
            case EXIT_CONNECT_STARTED :
                result =
                    "VTI_LABEL_DIALUP_CONNECTING_EXIT";
                break;

            case EXIT_CONNECT_COMPLETE :
                result =
                    "VTI_LABEL_DIALUP_CONNECTED_EXIT";
                break;

            case EXTERNAL_CONNECT_COMPLETE :
                result =
                    "VTI_LABEL_DIALUP_CONNECTED_EXTERNAL";
                break;

            default :
                result =
                    "VTI_LABEL_DIALUP_UNKNOWN";
                break;
        }

        return Resources.get(result);
    }

    /**
    * Get the connection's current connection status
    */

    public final int getConnectionStatus()
    {
        return connectionStatus;
    }

    /**
    * Adjusts the state of the connection based on the results
    * of the Dialup.getStatus function.
    */

    public final synchronized void checkStatus()
    {
        int status = 0; // SST_CLOSED

        try
        {
            status = Dialup.getStatus(settingsName);
        }

        catch (UnsatisfiedLinkError e)
        {
            Log.abort ("!VTI_MSGFMT_DIALUP_MISSING_LIBRARY", e);
        }
        catch (Exception e)
        {
            // Any other failure to read the status leaves connectionStatus and the error state
            // unchanged until the next check.
            return;
        }

        // Only the values -1 to 2 change the state; any other status code is ignored.
        switch (status)
        {
            case -1 : // SST_NOT_CONNECTED:
                connectionStatus = DISCONNECTED;
                break;

            case 0 : // SST_CLOSED:
                switch (connectionStatus)
                {
                    case EXIT_CONNECT_STARTING:
                    case AUTO_CONNECT_STARTING:

                        // If we're auto connecting, and there's still time to
                        // go, let the auto connect function continue working
                        // on the auto-connection. If there's no more time to
                        // go before the connection's deadline, then
                        // fall into the normal error handling for this
                        // type of connection.

                        if (autoConnectDeadline > 0
                            && System.currentTimeMillis()
                                        >= autoConnectDeadline)
                        {
                            // The empty statement lets control fall through into the STARTED cases
                            // below, so an expired deadline is handled as a failed open.
                            ; // Fall into normal error handling.
                        }
                        else
                            break;

                    // Closed while STARTED means the dial began and then dropped, so the reconnect
                    // hold-off starts here.
                    case AUTO_CONNECT_STARTED :
                    case EXIT_CONNECT_STARTED :
                        Log.info
                            ("!VTI_MSGFMT_DIALUP_OPEN_FAILED", connectionName);

                        setErrorState();
                        connectionStatus = DISCONNECTED;
                        break;

                    // A close that the manager asked for is expected, so no error state is set and
                    // the connection can be redialled on the next pass.
                    case AUTO_CONNECT_FINISHING:
                        connectionStatus = DISCONNECTED;
                        return;

                    // A completed connection that closes without being asked to is treated as a
                    // failure, which delays any redial by the reconnect interval.
                    case AUTO_CONNECT_COMPLETE:
                    case EXIT_CONNECT_COMPLETE:
                    case EXTERNAL_CONNECT_COMPLETE:
                        setErrorState();
                        connectionStatus = DISCONNECTED;
                    default: ; // Finished here
                }

                break;

            case 1 : // SST_CONNECTING:
                switch (connectionStatus)
                {
                    case EXIT_CONNECT_STARTED :
                    case AUTO_CONNECT_STARTED :
                    case AUTO_CONNECT_FINISHING:
                        break; // Do nothing;

                    case EXIT_CONNECT_STARTING:
                        connectionStatus = EXIT_CONNECT_STARTED;
                        break;

                    case AUTO_CONNECT_STARTING:
                        connectionStatus = AUTO_CONNECT_STARTED;
                        break;

                    // Connecting when this object did not start the dial is recorded as an
                    // external connection. Every poll during it calls setErrorState again, which
                    // keeps auto connection held off.
                    default:
                        setErrorState();
                        connectionStatus = EXTERNAL_CONNECT_STARTED;
                }

                break;

            case 2 : // SST_CONNECTED:
                switch (connectionStatus)
                {
                    case EXIT_CONNECT_STARTING:
                    case EXIT_CONNECT_STARTED :
                        Log.info("!VTI_MSGFMT_DIALUP_OPEN_SUCCEEDED",
                                    connectionName);

                        connectionStatus = EXIT_CONNECT_COMPLETE;
                        break;

                    case AUTO_CONNECT_STARTING :
                    case AUTO_CONNECT_STARTED :
                        Log.info("!VTI_MSGFMT_DIALUP_OPEN_SUCCEEDED",
                                    connectionName);

                        // Falls through into the COMPLETE cases so that only the break runs after
                        // the state is updated.
                        connectionStatus = AUTO_CONNECT_COMPLETE;
                    case AUTO_CONNECT_COMPLETE :
                    case EXIT_CONNECT_COMPLETE :
                    case EXTERNAL_CONNECT_COMPLETE :
                        break; // Do nothing;

                    default :
                        connectionStatus = EXTERNAL_CONNECT_COMPLETE;
                }

                // Any connected report clears the error state, including a permanent one
                // (errorUntil 0).
                errorUntil = -1;
                break;

            default: ; // Do nothing
        }
    }

    /**
    * Get the name of the dialup settings used by this connection.
    */

    public final String getDialupSettingsName()
    {
        return settingsName;
    }

    /**
    * Create a dialup connection to the passed-in definition
    * in the config file.
    */

    public final static VtiDialupConnection makeFromConfigFile
                                            (ConfigFile configFile,
                                            String sectionName)
                                            throws ConfigException
    {
        String connectionName;
        // The section name is the configured prefix followed by the connection name, with an
        // optional leading colon removed. A name that would be empty or just ":" is rejected.
        int sectionPrefixLength =
            Resources.get("VTI_CFGSECT_DIALUP_CONNECTION").length();

        if (sectionName.length() > sectionPrefixLength)
        {
            connectionName = sectionName.substring(sectionPrefixLength);
            if (connectionName.startsWith(":"))
            {
                if (connectionName.length() > 1)
                    connectionName = connectionName.substring(1);
                else
                    connectionName = null;
            }
        }
        else
        {
            connectionName = null;
        }

        if (connectionName == null)
            throw new ConfigException("!VTI_MSGFMT_BAD_DIALUP_CONNECTION_NAME");

        // This key has no default supplied, unlike the keys read below it.
        String dialupSettingsName =
            configFile.getString(sectionName,
                                    "!VTI_CFGKEY_DIALUP_SETTINGS_NAME");

        String dialupUsername =
            configFile.getString(sectionName,
                                    "!VTI_CFGKEY_DIALUP_USERNAME",
                                    null);

        String dialupPassword =
            configFile.getString(sectionName,
                                    "!VTI_CFGKEY_DIALUP_PASSWORD",
                                    null);

        String autoConnectionTimes =
            configFile.getString(sectionName,
                                    "!VTI_CFGKEY_AUTO_CONNECTION_TIMES",
                                    "");

        // A default of 0 means auto connection attempts never time out. See connect.
        int autoConnectionTimeout =
            configFile.getInteger(sectionName,
                                    "!VTI_CFGKEY_AUTO_CONNECTION_TIMEOUT",
                                    0);

        // Defaults to 120 seconds between a failure and the next attempt. A value of 0 or less
        // disables the connection permanently after a failure.
        int reconnectionInterval =
            configFile.getInteger(sectionName,
                                    "!VTI_CFGKEY_RECONNECTION_INTERVAL",
                                    120);

        StringTokenizer timesTk =
            new StringTokenizer(autoConnectionTimes, ",");

        int timesCount = timesTk.countTokens();

        int[][] timeWindows = new int[timesCount][];

        for (int i = 0; i < timeWindows.length; i++)
        {
            String timeWindow = timesTk.nextToken().trim();
            int dashPos = timeWindow.indexOf('-');
            String param1;
            String param2;
            boolean success = false;
            int window1 = 0;
            int window2 = 0;

            // The dash must have text on both sides, so "-8" and "8-" are rejected.
            if ((dashPos > 0) && (dashPos < timeWindow.length() - 1))
            {
                param1 = timeWindow.substring(0, dashPos);
                param2 = timeWindow.substring(dashPos + 1);

                try
                {
                    // See if we can get numbers in the format HHMMSS

                    window1 = Integer.parseInt(param1);
                    window2 = Integer.parseInt(param2);

                    // If it's in the format HH, turn it into the format HHMMSS

                    if (window1 > 0)
                    {
                        // Parsing drops leading zeros, so the written length tells the form: up
                        // to two digits are hours, up to four HHMM. For example, "8" gives 80000
                        // (08:00:00), "0830" gives 83000 (08:30:00) and "001530" stays 1530
                        // (00:15:30). A value of 0 stays as midnight.
                        if (param1.length() <= 2)
                            window1 *= 10000;

                        else if (param1.length() <= 4)
                            window1 *= 100;
                    }

                    if (window2 > 0)
                    {
                        if (param2.length() <= 2)
                            window2 *= 10000;

                        else if (param2.length() <= 4)
                            window2 *= 100;
                    }

                    // Check if the parameters consitute a sane
                    // start/stop time pair

                    if ( (window1 >= 0 && window1 <= 235959)
                            && (window2 >= 0 && window2 <= 235959)
                            && (window1 <= window2))
                    {
                        success = true;
                    }
                }
                catch (NumberFormatException e)
                {
                    // They arne't numbers, so try parsing them as
                    // HH:MM or any other random old time format

                    try
                    {
                        // Non-numeric forms such as "08:30" are parsed as times and formatted back
                        // to HHmmss. The result is then an integer comparable with the numeric
                        // form.
                        Date date1 = DateFormatter.parseTime(param1);
                        Date date2 = DateFormatter.parseTime(param2);

                        String timeString1 =
                            DateFormatter.format("HHmmss", date1);

                        String timeString2 =
                            DateFormatter.format("HHmmss", date2);

                        try
                        {
                            window1 = Integer.parseInt(timeString1);
                            window2 = Integer.parseInt(timeString2);

                            if (window1 <= window2)
                                success = true;
                        }
                        catch (NumberFormatException f)
                        {
                            ; // No action, success is already false
                        }
                    }
                    catch (DateParseException f)
                    {
                        ; // No action, success is already false
                    }
                }
            }

            // One bad token makes the whole section fail to load.
            if (!success)
                throw new ConfigException("!VTI_MSGFMT_DIALUP_INVALID_TIME_RANGE",
                                          timeWindow,
                                          connectionName);

            int[] curWindow = new int[2];
            curWindow[0] = window1;
            curWindow[1] = window2;
            timeWindows[i] = curWindow;
        }

        return new VtiDialupConnection(connectionName,
                                        dialupSettingsName,
                                        dialupUsername,
                                        dialupPassword,
                                        timeWindows,
                                        autoConnectionTimeout,
                                        reconnectionInterval);
    }

    /**
    * Set the connection's current connection status
    */

    public final void setConnectionStatus(int status)
    {
        connectionStatus = status;
    }

    /**
    * The private constructor.
    *
    * @param connectionName A name for the connection.
    *
    * @param settingsName The name of the dialup settings to open.
    *
    * @param username The username to open the connection with.
    *
    * @param password The password to open the connection with.
    *
    * @param timeWindows The start/stop time pairs in which the connection
    *        should be open.
    *
    * @param autoConnectTimeout Number of seconds to allow for an auto
    *        connection to complete.
    *
    * @param reconnectInterval Number of seconds to wait after a failure
    *        before attempting to reconnect.
    */

    private VtiDialupConnection(String connectionName,
                                String settingsName,
                                String username,
                                String password,
                                int[][] timeWindows,
                                int autoConnectTimeout,
                                int reconnectInterval)
    {
        this.connectionName = connectionName;
        this.settingsName = settingsName;
        this.username = username;
        this.password = password;
        this.timeWindows = timeWindows;
        this.autoConnectTimeout = autoConnectTimeout;
        this.reconnectInterval = reconnectInterval;
    }

    /**
    * Returns true if the current time is in any of the windows in the vector
    * of start and stop time pairs in the timeWindows member vector.
    */

    public final boolean shouldBeConnected()
    {
        // Current time as an HHMMSS integer, e.g. 17:30:05 gives 173005. If parsing fails it stays
        // 0 and compares as midnight.
        String timeStr = DateFormatter.format("HHmmss");
        int timeInt = 0;
        try
        {
            timeInt = Integer.parseInt(timeStr);
        }
        catch (NumberFormatException e)
        { }

        // A connection with no windows never reports that it should be connected, so it is never
        // auto-dialled.
        for (int i = 0; i < timeWindows.length; i++)
        {
            int startTime = timeWindows[i][0];
            int stopTime = timeWindows[i][1];

            // Both ends are inclusive, so "8-17" covers 080000 to 170000.
            if (timeInt >= startTime && timeInt <= stopTime)
                return true;
        }

        return false;
    }

    /**
    * Disconnect the connection.
    *
    * @param throwOnError If true, a failure to disconnect is thrown
    *        as a DialupException after being logged.
    *
    * @param returnImmediately Passed on to Dialup.disconnect.
    */

    public final synchronized void disconnect(boolean throwOnError,
                                                boolean returnImmediately)
                                                throws DialupException
    {
        Log.info("!VTI_MSGFMT_DIALUP_CLOSING", connectionName);

        try
        {
            Dialup.disconnect(settingsName, returnImmediately);
            Log.info("!VTI_MSGFMT_DIALUP_CLOSE_SUCCEEDED", connectionName);
        }
        catch (UnsatisfiedLinkError e)
        {
            Log.abort ("!VTI_MSGFMT_DIALUP_MISSING_LIBRARY", e);
        }
        catch (Exception e)
        {
            Log.error("!VTI_MSGFMT_DIALUP_CLOSE_FAILED", connectionName, e);
            // When not throwing, a failed disconnect only logs and does not change the state or
            // the error state.
            if (throwOnError)
                throw new DialupException(e);
        }
    }

    /**
    * Set error state on the connection.
    */

    public final void setErrorState()
    {
        // For example, an interval of 120 holds off reconnection until 120000 ms from now.
        if (reconnectInterval > 0)
            errorUntil = System.currentTimeMillis() +
                                (reconnectInterval * 1000L);
        else
            errorUntil = 0;
    }

    /**
    * Get the connection name as defined in the config file.
    * (Not the settings name, the name after "Dialup Connection:")
    */

    public final String getName()
    {
        return connectionName;
    }

    /**
    * Returns true if the connection is disabled due to an error.
    */

    public final boolean inErrorState()
    {
        if (errorUntil == 0)
            return true; // Disable permanently

        if (errorUntil > 0 && System.currentTimeMillis() < errorUntil)
            return true;

        return false;
    }

    /**
    * Connects the dialup connection with the configured credentials.
    *
    * @param throwOnError If true, the connection will throw a DialupException
    *        rather than putting the connection into the error state.
    *
    * @param immediate The call is to block until the connection completes.
    */

    public final void connect(boolean throwOnError, boolean immediate)
                                                    throws DialupException
    {
        connect(throwOnError, null, null, immediate);
    }
}
