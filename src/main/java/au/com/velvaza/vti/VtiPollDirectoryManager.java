package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.thread.EnhancedThread;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is a thread that polls each of the configured
 * poll directories when its next poll time is due.
 */

public final class VtiPollDirectoryManager extends EnhancedThread
{

    // Private vars
    private static Hashtable pollDirectories = new Hashtable();

    /**
     * The running manager, so that halt can wait for it.
     */
    private static VtiPollDirectoryManager manager = null;

    private static boolean halted = false;

    /**
    * This is the main thread loop.
    */

    private final void process()
    {
        // Each pass polls every directory that is due, then sleeps until the earliest next poll
        // time, but at most one second.
        while ((!VtiServer.finished()) && (!halted))
        {
            long now = System.currentTimeMillis();
            long wakeTime = now + 1000;

            Enumeration emenum = pollDirectories.elements();
            while (emenum.hasMoreElements())
            {
                VtiPollDirectory pollDirectory =
                    (VtiPollDirectory)emenum.nextElement();

                // The next poll time is -1 before the first poll, so every directory is polled
                // on the first pass. A poll in progress must not be cut off by a thread stop.
                if (pollDirectory.getNextPollTime() <= now)
                {
                    setSafeToStop(false);
                    pollDirectory.poll();
                    setSafeToStop(true);
                }

                if (pollDirectory.getNextPollTime() < wakeTime)
                    wakeTime = pollDirectory.getNextPollTime();
            }

            snooze(wakeTime - System.currentTimeMillis());
        }
    }

    /**
    * The main entry point for the thread.
    */

    public final void runThread()
    {
        process();
    }

    /**
    * Creates the poll directory manager thread as a daemon thread.
    */

    public VtiPollDirectoryManager()
    {
        super("!VTI_THREAD_NAME_POLL_DIRECTORY_MANAGER");
        setDaemon(true);
        manager = this;
    }

    /**
    * Find all the "Poll Directory:" sections in the config file
    * and make a VtiPollDirectory object from each one.
    */

    public final static void processConfigFile(ConfigFile configFile)
                                                throws ConfigException
    {
        String pollDirectorySect =
            Resources.get("VTI_CFGSECT_POLL_DIRECTORY");

        for (int i = 0; i < configFile.getSectionCount(); i++)
        {
            String sectionName = configFile.getSectionAt(i).getName();
            if (sectionName.startsWith(pollDirectorySect))
            {
                // A directory that cannot be used has already been logged and is left out.
                VtiPollDirectory pollDirectory =
                    VtiPollDirectory.makeFromConfigFile
                            (configFile, sectionName);
                if (pollDirectory != null)
                    pollDirectories.put(pollDirectory.getName(), pollDirectory);
            }
        }
    }

    /**
    * Stops the manager thread and waits for a poll in progress
    * to finish.
    */

    public final static void halt()
    {
        halted = true;

        if (manager != null)
        {
            manager.wakeup();
            try
            {
                manager.join();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
    * Returns true if there are any poll directories declared
    * in the config file.
    */

    public final static boolean isRequired()
    {
        return (pollDirectories.size() > 0);
    }

    /**
    * Get all the poll directories currently declared.
    */

    public final static Enumeration getPollDirectories()
    {
        return pollDirectories.elements();
    }

    /**
    * Get the named poll directory.
    */

    public final static VtiPollDirectory getPollDirectory(String name)
    {
        return (VtiPollDirectory)pollDirectories.get(name);
    }
}
