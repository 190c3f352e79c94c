package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.dialup.DialupException;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.thread.EnhancedThread;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is a thread that will check the status of all
 * the configured dialup connections at a regular interval,
 * and connect or disconnect them when the time window
 * for the connection expires.
 */

public final class VtiDialupManager extends EnhancedThread
{

    // Private vars
    private static Hashtable dialupConnections = new Hashtable();

    /**
     * False while the manager is dialling or hanging up, so a stop is deferred until that call
     * returns.
     */
    private boolean safeToStop = true;

    public final boolean isSafeToStop()
    {
        return safeToStop;
    }

    /**
    * This is the main thread loop.
    */

    private final void process()
    {
        // Each pass polls every connection once and then sleeps one second.
        while (!VtiServer.finished())
        {
            // Check the status of all the connections

            Enumeration emenum = dialupConnections.elements();
            while (emenum.hasMoreElements())
            {
                VtiDialupConnection dialupConnection =
                    (VtiDialupConnection)emenum.nextElement();

                // Old and new status are compared below to detect transitions for the heartbeat
                // check.
                int oldStatus = dialupConnection.getConnectionStatus();

                dialupConnection.checkStatus();

                int newStatus = dialupConnection.getConnectionStatus();

                // A connection in the error state is neither connected nor disconnected
                // automatically, but its transitions still trigger the heartbeat check.
                if (!dialupConnection.inErrorState())
                    switch (newStatus)
                    {
                        case VtiDialupConnection.DISCONNECTED:
                            if (dialupConnection.shouldBeConnected())
                            {
                                safeToStop = false;
                                try
                                {
                                    // Auto mode without blocking: a failure sets the error state
                                    // instead of throwing, so nothing needs handling here.
                                    dialupConnection.connect(false, false);
                                }
                                catch (DialupException e)
                                {
                                }
                                safeToStop = true;
                            }

                            break;

                        case VtiDialupConnection.AUTO_CONNECT_STARTING:
                        case VtiDialupConnection.AUTO_CONNECT_STARTED:
                        case VtiDialupConnection.AUTO_CONNECT_COMPLETE:
                            // Only AUTO states are hung up when the window ends. EXIT and EXTERNAL
                            // connections are left for their owners.
                            if (!dialupConnection.shouldBeConnected())
                            {
                                safeToStop = false;
                                // FINISHING must be set before disconnecting so that checkStatus
                                // sees the later close as expected and does not set the error
                                // state.
                                dialupConnection.setConnectionStatus
                                    (VtiDialupConnection.AUTO_CONNECT_FINISHING);

                                try
                                {
                                    dialupConnection.disconnect(false, true);
                                }
                                catch (DialupException e)
                                {
                                }

                                safeToStop = true;
                            }

                            break;
                    }

                // If the dialup connection has just been established or has just
                // fallen over, cause an auto heartbeat check

                if (newStatus != oldStatus)
                {
                    switch (newStatus)
                    {
                        case VtiDialupConnection.DISCONNECTED:
                        case VtiDialupConnection.AUTO_CONNECT_COMPLETE:
                        case VtiDialupConnection.EXIT_CONNECT_COMPLETE:
                        case VtiDialupConnection.EXTERNAL_CONNECT_COMPLETE:
                            // A connection just up or just down triggers a heartbeat check
                            // straight away instead of waiting for the next scheduled one.
                            VtiHeartbeat.checkHeartbeat(true);
                            break;
                    }
                }
            }

            // Sleep for 1 second

            snooze(1000);
        }
    }

    /**
    * The main entry point for the thread.
    */

    public final void runThread()
    {
        initialise();
        process();
        finalise();
    }

    /**
    * Creates the dialup manager thread as a daemon thread.
    */

    public VtiDialupManager()
    {
        super("!VTI_THREAD_NAME_DIALUP_MANAGER");
        // As a daemon, this thread does not keep the JVM running on its own.
        setDaemon(true);
    }

    /**
    * Find all the "Dialup Connection:" sections in the config file
    * and initialise a VtiDialupConnection object with each one.
    */

    public final static void processConfigFile(ConfigFile configFile)
                                                throws ConfigException
    {
        String dialupConnectionSect =
            Resources.get("VTI_CFGSECT_DIALUP_CONNECTION");

        for (int i = 0; i < configFile.getSectionCount(); i++)
        {
            String sectionName = configFile.getSectionAt(i).getName();
            if (sectionName.startsWith(dialupConnectionSect))
            {
                VtiDialupConnection dialupConnection =
                    VtiDialupConnection.makeFromConfigFile
                            (configFile, sectionName);
                // Sections that resolve to the same connection name replace earlier ones in the
                // table.
                dialupConnections.put(dialupConnection.getName(), dialupConnection);
            }
        }
    }

    /**
    * Disconnect all connections that are still connected.
    */

    private final void finalise()
    {
        Enumeration emenum = dialupConnections.elements();
        safeToStop = false;

        while (emenum.hasMoreElements())
        {
            VtiDialupConnection dialupConnection =
                (VtiDialupConnection)emenum.nextElement();

            // External connections and those already finishing are left open. Only connections
            // this process started are closed.
            switch (dialupConnection.getConnectionStatus())
            {
                case VtiDialupConnection.AUTO_CONNECT_STARTING:
                case VtiDialupConnection.AUTO_CONNECT_STARTED:
                case VtiDialupConnection.AUTO_CONNECT_COMPLETE:
                case VtiDialupConnection.EXIT_CONNECT_STARTING:
                case VtiDialupConnection.EXIT_CONNECT_STARTED:
                case VtiDialupConnection.EXIT_CONNECT_COMPLETE:
                    try
                    {
                        dialupConnection.disconnect(false, true);
                    }
                    catch (DialupException e)
                    {}
            }
        }

        safeToStop = true;
    }

    /**
    * Returns true if there are any dialup connections declared
    * in the config file.
    */

    public final static boolean isRequired()
    {
        // Counts only connections loaded by processConfigFile, so this returns false until that
        // has run.
        if (dialupConnections.size() <= 0)
            return false;
        else
            return true;
    }

    /**
    * Get all the dialup connections currently declared.
    */

    public final static Enumeration getDialupConnections()
    {
        return dialupConnections.elements();
    }

    /**
    * Get the named dialup connection.
    */

    public final static VtiDialupConnection getDialupConnection(String name)
    {
        return (VtiDialupConnection)dialupConnections.get(name);
    }

    /**
    * No initialisation is needed before the main loop.
    */

    private final void initialise()
    {
    }
}
