package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigSection;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.io.UnicodeCapableInputStreamReader;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.log.SimpleLogHandler;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.CodedSocketException;
import au.com.velvaza.ecssdk.socket.NativeSockets;
import au.com.velvaza.ecssdk.socket.TcpIpAddressUtil;
import au.com.velvaza.ecssdk.system.SystemUtil;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.DateParseException;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.Sorter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.util.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 *                                                           
 * The main VTI class, which provides the overall VTI framework.
 *                                                           
 */
public final class VtiServer extends EnhancedThread
{
    private static String[] launchArgs;
    private static boolean checkHostAddressChanges = true;
    private static ConfigFile configFile;
    private static long configFileDateTime;
    private static String configFileName = null;
    private static String dateFormat = "dd/MM/yyyy";
    private static String dateTimeFormat = "dd/MM/yyyy HH:mm:ss";    
    private static boolean finished = false;
    private static String hostAddress = null;
    private static String hostName = null;
    private static Object license;
    private static String licenseFileName = null;
    private static String logFileDirectory = null;
    private static SimpleLogHandler logHandler;
    private static Thread mainThread;
    private static boolean nativeSocketsInitialised = false;
    private static String[] preferredIpAddresses = null;
    private static int processId;
    private static boolean restart = false;
    private static boolean allApplicationsLoaded = false;
    private static String serverGroup = null;
    private static String serverId = null;
    private static boolean serverIdFromHostName = true;
	private static Date startDateTime = new Date ();
    private static ThreadGroup vtiThreadGroup = new ThreadGroup("VTI");
	private static String timeFormat = "HH:mm:ss";
    private static boolean unicodeEnabled = false;
    
    /**
     * Returns the name of the host on which the server is running.
     * 
     * @return     the name of the host on which the server is running.
     */
    public static final String getHostName ()
    {
        return hostName;
    }
    
    /**
     * Returns the server identifier, uniquely identifying the server 
     * within its server group.
     * 
     * @return     the server identifier.
     */
    public static final String getServerId ()
    {
        return serverId;
    }

	/**
	 * Returns the date and time at which the server was started.
	 * 
	 * @return	   the date and time at which the server was started.
	 */
	public static final Date getStartDateTime ()
	{
		return startDateTime;
	}

    /**
     * Finalises the native sockets implementation.
     * 
     * @return     true for success or false for failure of finalisation.
     */
    public static final boolean finaliseNativeSockets ()
    {
        // Also returns true when native sockets were never initialised. The flag is cleared only
        // on success, so a failed finalise can be retried.
        boolean initialised = true;
        if (nativeSocketsInitialised)
        {
            try
            {
                NativeSockets.finalise ();
            }
            catch (ThreadDeath threadDeath)
            {
                throw threadDeath;
            }
            catch (Throwable throwable)
            {
                initialised = false;
            }
            if (initialised)
                nativeSocketsInitialised = false;
        }
        return initialised;
    }
        
    /**
     * Returns the license object.
     *      
     * @return the license object loaded by the server.  Null will be returned if
     *         the license has not been loaded.
     */
    public static final Object getLicense ()
    {
        return license;
    }

	/**
	 * Returns the contents of the server configuration file.  Null will be returned 
	 * if the server configuration file has not been read.
	 * 
	 * @return     the contents of the server configuration file.
	 */
	public static final ConfigFile getConfigFile ()
	{
	    return configFile;
	}
	
	/**
	 * Sets the name of the host on which the server is running.
	 * 
	 * @param  hostName        the new host name.
	 * @param  updateServerId  determines whether the server identifier is 
	 *                         set from the default value, which is the 
	 *                         host name.
	 * @return                 true if the host name has changed, otherwise false.
	 */
	private static final boolean setHostName (String hostName, boolean updateServerId)
	{
	    boolean changed;
	    // The first call only records the value and reports no change. Later calls compare
	    // case-insensitively, and only a real change is logged and passed on to the heartbeat.
	    if (VtiServer.hostName == null)
	    {
	        VtiServer.hostName = hostName;
	        changed = false;
	    }
	    else
	    {
	        changed = !VtiServer.hostName.equalsIgnoreCase (hostName);
	        if (changed)
	        {
	            Log.info 
	                ("!VTI_MSGFMT_HOST_NAME_CHANGED", VtiServer.hostName, hostName);
	            VtiServer.hostName = hostName;
	            // The server ID follows the host name only while it has not been set explicitly
	            // from the configuration or persisted.
	            if (updateServerId && serverIdFromHostName)
	                setServerIdFromHostName ();
	            VtiHeartbeat.setHostName (hostName);
	        }
	    }
	    return changed;
	}
	
	/**
	 * Sets the server identifier, uniquely identifying the server within
	 * its server group.
	 * 
	 * @param  serverId  the new server identifier.
	 * @param  persist   set true to modify the configuration file and thereby 
	 *                   persist the identifier, otherwise false.
	 * @return           true if the server identifier has changed, otherwise false.
	 */
	public static final boolean setServerId (String serverId, boolean persist)
	{
	    boolean changed;
	    // The first call only records the value and reports no change. Comparison is
	    // case-insensitive, so a change in case alone is not applied.
	    if (VtiServer.serverId == null)
	    {
	        VtiServer.serverId = serverId;
	        changed = false;
	    }
	    else
	    {
	        changed = !VtiServer.serverId.equalsIgnoreCase (serverId);
	        if (changed)
	        {
	            Log.info 
	                ("!VTI_MSGFMT_SERVER_ID_CHANGED", VtiServer.serverId, serverId);
	            VtiServer.serverId = serverId;
	            if (persist)
	            {
	                ConfigFile configFile = getConfigFile ();
	                // Writes the current key and removes the older key name. initialise reads that
	                // older key only as a fallback, so it must not override the new value.
	                configFile.setString ("!VTI_CFGSECT_GENERAL",
	                                      "!VTI_CFGKEY_SERVER_ID",
	                                      serverId);
	                configFile.removeItem 
	                                 ("!VTI_CFGSECT_GENERAL",
	                                  "!VTI_CFGKEY_VTI_SERVER_ID");
	                // A failed write is ignored. The new identifier still applies in memory for
	                // this run.
	                try 
	                {
	                    writeConfigFile (configFile, null);
	                } 
	                catch (IOException exception)
	                {
	                    // Ignore
	                }
	                // After persisting, a later host name change no longer replaces the
	                // identifier.
	                serverIdFromHostName = false;               
	            }
	        }
	    }
	    return changed;
	}
	
	/**
	 * Tests whether or not the server is finished.  When true this is the signal to 
	 * all server components to clean up and terminate.  Once initiated any attempt 
	 * to cancel the shutdown process will not be honoured - the server is committed 
	 * to a shutdown.
	 * 
	 * @return     true if the server is shutting down, otherwise false.
	 */
	public static final boolean finished ()
	{
	    return finished;
	}
    
    /**
     * Returns the date/time format.
     * 
     * @return	the date/time format.
     */
    public static final String getDateTimeFormat ()
    {
        return dateTimeFormat;
    }

    /**
     * Changes the server's logging trace level.  The following rules determine whether 
     * the trace level is increased or decreased:
     * 
     * 1) trace disabled to trace level 0;
     * 2) trace level 0 to trace disabled;
     * 3) trace level 1 to trace level 2;
     * 4) trace level 2 to trace level 1.
     * 
     * @param  increase  true if the trace level is to be increased, otherwise false.
     */
    public static final void changeTraceSetting (boolean increase)
    {
        // The steps are disabled, 0, 1, 2. Increasing from disabled enables trace at level 0, and
        // increasing from level 2 stays at 2. Decreasing from level 0 disables trace.
        boolean traceFlag = logHandler.getTraceFlag ();
        int traceLevel = logHandler.getTraceLevel ();
        int newTraceLevel;
        boolean newTraceFlag;
        if (increase)
        {
            if (traceFlag)
            {
                newTraceFlag = true;
                newTraceLevel = Math.min (traceLevel + 1, 2);
            }
            else
            {
                newTraceFlag = true;
                newTraceLevel = 0;
            }
        }
        else
        {
            if (traceLevel == 0)
            {
                newTraceFlag = false;
                newTraceLevel = 0;
            }
            else
            {
                newTraceFlag = true;
                newTraceLevel = Math.max (traceLevel - 1, 0);
            }            
        }
        logHandler.setTraceFlag (newTraceFlag);
        logHandler.setTraceLevel (newTraceLevel);
    }

    /**
     * Returns the IP address of the host on which the server is running.
     * 
     * @return     the IP address of the host on which the server is running.
     */
    public static final String getHostAddress ()
    {
        return hostAddress;
    }
    
    /**
     * Returns the name of the configuration file.
     * 
     * @return     the name of the configuration file.
     */
    public static final String getConfigFileName ()
    {
        return configFileName;
    }

    /**
     * Sets the IP address of the host on which the server is running.
     * 
     * @param  hostAddress  the new host IP address.
     * @return              true if the host address has changed, otherwise false.
     */
    private static final boolean setHostAddress (String hostAddress)
    {
        boolean changed;
        if (VtiServer.hostAddress == null)
        {
            VtiServer.hostAddress = hostAddress;
            changed = false;
        }
        else
        {
            changed = !VtiServer.hostAddress.equalsIgnoreCase (hostAddress);
            if (changed)
            {
                Log.info ("!VTI_MSGFMT_HOST_ADDRESS_CHANGED", 
                          VtiServer.hostAddress, hostAddress);
                VtiServer.hostAddress = hostAddress;
                VtiHeartbeat.setHostAddress (hostAddress);
            }
        }
        return changed;
    }
    
    /**
     * Finalises the server structures.
     * 
     * This method is called when the VTI server is stopped.
     */
    public static final void finalise ()
    {
        // The exit event and the poll directory halt run only once process() has seen all
        // applications loaded. This pairs with the start made there.
        if (allApplicationsLoaded)
        {
            VtiServerExitManager.triggerServerExitEvent (6, null);
            if (VtiPollDirectoryManager.isRequired ())
                 VtiPollDirectoryManager.halt ();
        }
        // The network is closed before storage, the reverse of the start-up order in initialise,
        // and both happen before the remaining threads are stopped.
        VtiConnectionManager.closeNetwork ();
        VtiStorage.finalise ();
        Thread thread = Thread.currentThread ();
        // activeCount is only an estimate, so enumerate may leave trailing slots null. This is why
        // every loop over the array skips nulls.
        Thread[] threads = new Thread[vtiThreadGroup.activeCount ()];
        vtiThreadGroup.enumerate (threads);
        for (int threadNo = 0; threadNo < threads.length; threadNo++)
        {
            if (threads[threadNo] != null && threads[threadNo] != thread)
            {
                Thread waitThread = threads[threadNo];
                // notify needs the thread's monitor. This wakes any group thread waiting on its
                // own Thread object so it can see the shutdown. The calling thread is skipped.
                synchronized (waitThread)
                {
                    threads[threadNo].notify ();
                }
            }
        }
        // First phase: wait up to 1 second, polling every 50 ms, for the group to empty or to hold
        // only the calling thread.
        long endTime = System.currentTimeMillis () + 1000;
        long currentTime = System.currentTimeMillis ();
        while (currentTime < endTime)
        {
            int threadNo = vtiThreadGroup.activeCount ();
            if (threadNo == 0)
                break;
            if (threadNo == 1)
            {
                threads = new Thread[1];
                vtiThreadGroup.enumerate (threads);
                if (threads[0] == thread)
                    break;
            }
            EnhancedThread.snoozeCurrentThread (50);
            currentTime = System.currentTimeMillis ();
        }
        // Second phase: for up to 5 seconds, ask each remaining EnhancedThread to stop, and stop
        // plain threads directly. It ends early once no EnhancedThread reports that it still needs
        // time.
        endTime = System.currentTimeMillis () + 5000;
        currentTime = System.currentTimeMillis ();
        while (currentTime < endTime)
        {
            threads = new Thread[vtiThreadGroup.activeCount ()];
            vtiThreadGroup.enumerate (threads);
            boolean waitRequired = false;
            for (int threadNo = 0; threadNo < threads.length; threadNo++)
            {
                if (threads[threadNo] != null && threads[threadNo] != thread)
                {
                    if (threads[threadNo] instanceof EnhancedThread)
                    {
                        EnhancedThread enhancedThread = (EnhancedThread) threads[threadNo];
                        if (!enhancedThread.stopThread ())
                            waitRequired = true;
                    }                  
                    else
                    {
                        try 
                        {
                            threads[threadNo].stop ();
                        } 
                        catch (ThreadDeath threadDeath) 
                        {
                            throw threadDeath;
                        } 
                        catch (Throwable throwable) 
                        {
                            // Ignore.
                        }
                    }
                }
            }
            if (!waitRequired)
                break;
            currentTime = System.currentTimeMillis ();
        }
        // Exactly one marker file is left behind: restart.vti when setRestart(true) was called,
        // otherwise shutdown.vti. The other marker is deleted, and failures are logged but do not
        // stop the shutdown.
        String endMessage;
        File fileOne = new File ("shutdown.vti");
        File fileTwo = new File ("restart.vti");
        File fileThree;
        File fileFour;
        if (restart)
        {
            fileThree = fileTwo;
            fileFour = fileOne;
        }
        else
        {
            fileThree = fileOne;
            fileFour = fileTwo;
        }
        if (!fileThree.exists  ())
        {
            try
            {
                FileOutputStream fileOutputStream = new FileOutputStream (fileThree);
                fileOutputStream.flush ();
                fileOutputStream.close ();
            }
            catch (IOException exception)
            {
                if (restart)
                    Log.error ("!VTI_MSGFMT_CANNOT_CREATE_RESTART_FILE");
                else
                    Log.error ("!VTI_MSGFMT_CANNOT_CREATE_SHUTDOWN_FILE");
            }
        }
        if (fileFour.exists ())
        {
            if (!fileFour.delete ())
            {
                if (restart)
                    Log.error ("!VTI_MSGFMT_CANNOT_DELETE_SHUTDOWN_FILE");
                else
                    Log.error ("!VTI_MSGFMT_CANNOT_DELETE_RESTART_FILE");
            }            
        }
        finaliseNativeSockets ();
        if (hostName == null)
            endMessage = Resources.get ("VTI_MSGFMT_VTI_STOPPED");
        else
            endMessage = Resources.get ("VTI_MSGFMT_VTI_STOPPED_ON_HOST", hostName);
        Log.info (endMessage);
        System.out.println (endMessage);
    }
    
    /**
     * Returns the VTI thread group.
     * 
     * @return	   the VTI thread group.
     */
    public static final ThreadGroup getVtiThreadGroup ()
    {
        return vtiThreadGroup;
    }
    
    /**
     * The main entry point into the server.
     * 
     * @param args  a set of command-line parameters.  The first of these will be used as
     *              the configuration file name.  If no parameters are supplied then the
     *              default configuration file, "vti.cfg", will be assumed.
     */
    public static final void main (String[] args)
    {
        // The "vti" bundle is registered before the main thread starts, so message keys resolve
        // from the first log call.
        Resources.addBundle ("vti");
        launchArgs = args;
        mainThread = new VtiServer ();
        mainThread.start ();
    }
    
    /**
     * Returns the flag indicating whether or not Unicode support is enabled.
     * 
     * @return     the flag indicating whether or not Unicode support is enabled.
     */
    public static final boolean getUnicodeEnabledFlag ()
    {
        return unicodeEnabled;
    }
    
    /**
     * Returns the path of the current log file.
     * 
     * @return     the path of the current log file.
     */
    public static final String getLogFilePath ()
    {
        String logFilePath = logHandler.getLogFilePath ();
        // Never returns null. A missing path becomes "".
        if (logFilePath == null || logFilePath.equals (""))
            logFilePath = "";         
        return logFilePath;
    }
    
    /**
     * Writes a configuration file, keeping the encoding of the existing file.  If
     * no encoding is determined from the existing file and Unicode support is
     * enabled for the server then the file is written as Unicode.
     * 
     * @param  file          the configuration file representation, or null for the
     *                       server configuration file.
     * @param  fileName      the name of the file to write, or null for the file's
     *                       own name.
     * @exception IOException thrown if an I/O error occurs during the write.
     */
    public synchronized static final void writeConfigFile (ConfigFile file, String fileName) 
                                                                       throws IOException
    {
        // A null file means the server configuration, and a null name means the file's own name.
        if (file == null)
            file = configFile;
        if (fileName == null)
            fileName = file.getFileName ();
        FileInputStream fileInputStream = null;
        int fileEncoding = 0;
        // The encoding is probed from the file currently on disk. If the file cannot be opened or
        // probed, the encoding stays 0.
        try
        {
           fileInputStream = new FileInputStream (fileName);
           UnicodeCapableInputStreamReader unicodeCapableInputStreamReader = 
               new UnicodeCapableInputStreamReader (fileInputStream);
           unicodeCapableInputStreamReader.determineEncoding ();
           fileEncoding = unicodeCapableInputStreamReader.getEncoding ();
           unicodeCapableInputStreamReader.close ();
        }
        catch (Exception exception)
        {
            if (fileInputStream != null)
                fileInputStream.close ();
        }
        // With Unicode enabled, an undetermined encoding (0) is written as encoding 1.
        if (unicodeEnabled)
        {
            if (fileEncoding == 0)
                fileEncoding = 1;
        }
        file.write (fileName, fileEncoding);
    }
    
    /**
     * Determines the host name and address, preferring the native sockets
     * implementation and falling back to the local host address.
     */
    private static final boolean getHostInfo (boolean changesOnly)
    {
        String hostName = null;
        String hostAddress = null;
        try
        {
            ObjectHandle hostNamesHandle = new ObjectHandle ();
            ObjectHandle hostAddressesHandle = new ObjectHandle ();
            NativeSockets.getHostInfo (hostNamesHandle, hostAddressesHandle);
            String[] hostNames = (String[]) hostNamesHandle.get ();
            String[] hostAddresses = (String[]) hostAddressesHandle.get ();
            // Prefers the first name not starting with "localhost", compared in lower case, and
            // otherwise takes the first name returned.
            for (int nameNo = 0; nameNo < hostNames.length; nameNo++)
            {
                if (!hostNames[nameNo].toLowerCase ().startsWith ("localhost"))
                {
                    hostName = hostNames[nameNo];
                    break;
                }
            }
            if (hostName == null && hostNames.length > 0)
                hostName = hostNames[0];
            if (preferredIpAddresses != null)
            {
                for (int ipAddressNo = 0; ipAddressNo < preferredIpAddresses.length && hostAddress == null; 
                                                                     ipAddressNo++)
                {
                   for (int addressNo = 0; addressNo < hostAddresses.length; addressNo++)
                   {
                       if (TcpIpAddressUtil.addressMatch (null, 
                                                          hostAddresses[addressNo],
                                                          preferredIpAddresses[ipAddressNo]))
                       {
                           hostAddress = hostAddresses[addressNo];
                           break;
                           
                       }
                   }
                }
            }
            if (hostAddress == null)
            {
                for (int addressNo = 0; addressNo < hostAddresses.length; addressNo++)
                {
                    if (!hostAddresses[addressNo].equals ("127.0.0.1"))
                    {
                        hostAddress = hostAddresses[addressNo];
                        break;
                    }
                }
            }
            if (hostAddress == null && hostAddresses.length > 0)
                hostAddress = hostAddresses[0];
        }
        catch (ThreadDeath threadDeath) 
        {
            throw threadDeath;
        }
        catch (Throwable throwable)
        {
            hostName = null;
            hostAddress = null;
        }
        // Returns false only when the native lookup is incomplete and the local host cannot be
        // resolved either.
        if (hostName == null || hostAddress == null)
        {
            try 
            {
                InetAddress inetAddress;
                inetAddress = InetAddress.getLocalHost ();
                hostName = inetAddress.getHostName ();
                hostAddress = inetAddress.getHostAddress ();
            } 
            catch (UnknownHostException exception)
            {
                return false;
            }
        }
        // updateServerId is true only for the periodic re-check from process(). At startup, the
        // server ID is set later from the configuration.
        setHostName (hostName, changesOnly);
        setHostAddress (hostAddress);
        return true;
    } 
    
    /**
     * Returns the license file name.
     * 
     * @return     the license file name.
     */
    public static final String getLicenseFileName ()
    {
        return licenseFileName;
    }
    
    /**
     * Returns the filename of the current log file.
     * 
     * @return     the filename of the current log file.
     */
    public static final String getLogFileName ()
    {
        String logFileName = logHandler.getLogFileName ();
        if (logFileName == null || logFileName.equals (""))
            logFileName = "";         
        return logFileName; 
    }

    /**
     * Performs all of the server initialisation.  This also includes loading
     * and ensuring that the server license is valid.
     */
    public final void initialise ()
    {
        try
        {
            processId = SystemUtil.getProcessId ();
        }
        catch (ThreadDeath threadDeath)
        {
            throw threadDeath;
        }
        catch (Throwable throwable)
        {
            // Ignore
        }
        Log.setAbortHandler (new VtiLogAbortHandler ());
        ConfigFile configFile = null;
        File configFileHandle;
        if (configFileName == null)
        {
            // Resolves the configuration file name. It tries the first argument as given, then
            // with one pair of matching quotes removed. Next, when there are several arguments, it
            // tries all of them joined by single spaces, again with quotes removed. For example,
            // {"\"my", "server.cfg\""} resolves to my server.cfg.
            if (launchArgs != null && launchArgs.length > 0)
            {
                configFileName = launchArgs[0];
                configFileHandle = new File (configFileName);
                if (!configFileHandle.exists ())
                {
                    if (configFileName.length () > 1 &&
                        (configFileName.startsWith ("\"") && configFileName.endsWith ("\"") ||
                         configFileName.startsWith ("'") && configFileName.endsWith ("'")))
                    {
                        configFileName = configFileName.substring (1, configFileName.length () - 1);                        
                        configFileHandle = new File (configFileName);                        
                    }
                    if (!configFileHandle.exists () && launchArgs.length > 1)
                    {
                        StringBuffer fullFileNameBuffer = new StringBuffer ();
                        for (int argNo = 0; argNo < launchArgs.length; argNo++)
                        {
                            fullFileNameBuffer.append ((argNo > 0) ? " " : "");
                            fullFileNameBuffer.append (launchArgs[argNo]);
                        }
                        configFileName = fullFileNameBuffer.toString ();
                        configFileHandle = new File (configFileName);
                        if (!configFileHandle.exists ())
                        {
                            if (configFileName.startsWith ("\"") && configFileName.endsWith ("\"") ||
                                configFileName.startsWith ("'") && configFileName.endsWith ("'"))
                            {
                                configFileName = configFileName.substring 
                                                     (1, configFileName.length () - 1);                        
                                configFileHandle = new File (configFileName);                                                            
                            }
                        }
                    }
                    // If no candidate exists, it falls back to the first argument as given, so the
                    // not-found abort below names what was actually passed.
                    if (!configFileHandle.exists ())
                    {
                        configFileName = launchArgs[0];
                        configFileHandle = new File (configFileName);
                    }
                }
            }
            else
            {
                configFileName = "vti.cfg";
                configFileHandle = new File (configFileName);                
            }
        }
        else
            configFileHandle = new File (configFileName);
        try
        {
            configFile = new ConfigFile (configFileHandle);
        }
        catch (FileNotFoundException exception)
        {
            Log.abort ("!VTI_MSGFMT_CONFIG_FILE_NOT_FOUND", configFileName);
        }
        catch (IOException exception)
        {
            Log.abort ("!VTI_MSGFMT_CONFIG_FILE_READ_ERROR", configFileName);
        }
        catch (ConfigException exception)
        {
            Log.abort (exception.getMessage ());
        }
        // Only reached with a loaded file, since each failure above aborts. The modification time
        // is kept for getConfigFileDateTime.
        VtiServer.configFile = configFile;
        configFileDateTime = configFileHandle.lastModified ();
        boolean disabled = false;
        try 
        {
            disabled = configFile.getBoolean 
                            ("!VTI_CFGSECT_GENERAL", "!VTI_CFGKEY_DISABLED", false);
        }
        catch (ConfigException exception)
        {
        }
        // A disabled server leaves shutdown.vti and no restart.vti, the same markers finalise
        // writes for a plain stop. It then exits with status 0 before any logging is set up.
        if (disabled)
        {
            File fileOne = new File ("shutdown.vti");
            File fileTwo = new File ("restart.vti");
            if (!fileOne.exists ())
            {
                try
                {
                    FileOutputStream fileOutputStream = new FileOutputStream (fileOne);
                    fileOutputStream.flush ();
                    fileOutputStream.close ();
                }
                catch (IOException exception)
                {
                    // Ignore
                }
            }
            if (fileTwo.exists ())
            {
                fileTwo.delete ();
            }
            System.exit (0);
        }
        // Credential keys are marked restricted in every section before the configuration is
        // dumped to the log near the end of initialisation.
        for (int sectionNo = 0; sectionNo < configFile.getSectionCount (); sectionNo++)
        {
            ConfigSection configSection = configFile.getSectionAt (sectionNo);
            configSection.setRestrictedAccess ("!VTI_CFGKEY_ENCRYPTION_KEY", true);
            configSection.setRestrictedAccess ("!VTI_CFGKEY_HANDSHAKE_ENCRYPTION_KEY", true);
            configSection.setRestrictedAccess ("!VTI_CFGKEY_AUTHORISATION_USERNAME", true);
            configSection.setRestrictedAccess ("!VTI_CFGKEY_AUTHORISATION_PASSWORD", true);
            configSection.setRestrictedAccess ("!VTI_CFGKEY_DIALUP_USERNAME", true);
            configSection.setRestrictedAccess ("!VTI_CFGKEY_DIALUP_PASSWORD", true);            
            configSection.setRestrictedAccess ("!VTI_CFGKEY_SAP_USER", true);
            configSection.setRestrictedAccess ("!VTI_CFGKEY_SAP_PASSWORD", true);
            configSection.setRestrictedAccess ("!ECSSDK_CFGKEY_STORAGE_DATABASE_USER", true);
            configSection.setRestrictedAccess ("!ECSSDK_CFGKEY_STORAGE_DATABASE_PASSWORD", true);
        }
		dateFormat = configFile.getString ("!VTI_CFGSECT_GENERAL", 
										   "!VTI_CFGKEY_DATE_FORMAT", 
										   dateFormat);
		timeFormat = configFile.getString ("!VTI_CFGSECT_GENERAL", 
										   "!VTI_CFGKEY_TIME_FORMAT", 
										   timeFormat);
        // Normalises user-friendly patterns to date pattern letters. For example, "DD/mm/YYYY"
        // becomes "dd/MM/yyyy". A lower-case m in the date format always becomes month, so minutes
        // cannot appear in it.
        dateFormat = StringUtil.stringReplace (dateFormat, "D", "d"); 
        dateFormat = StringUtil.stringReplace (dateFormat, "m", "M"); 
        dateFormat = StringUtil.stringReplace (dateFormat, "Y", "y"); 
        timeFormat = StringUtil.stringReplace (timeFormat, "A", "a"); 
        // If the time format has no am/pm marker, hours are forced to 24-hour H. With a marker,
        // they are forced to 12-hour h. For example, "hh:MM:SS" becomes "HH:mm:ss", and "HH:MM A"
        // becomes "hh:mm a".
        if (timeFormat.indexOf ('a') < 0)
            timeFormat = StringUtil.stringReplace (timeFormat, "h", "H");                         
        else
            timeFormat = StringUtil.stringReplace (timeFormat, "H", "h");                                     
        // In the time format, upper-case M and S are taken as minutes and seconds. This runs after
        // the date format is complete, so it does not touch the date part.
        timeFormat = StringUtil.stringReplace (timeFormat, "M", "m"); 
        timeFormat = StringUtil.stringReplace (timeFormat, "S", "s"); 
        dateTimeFormat = dateFormat + " " + timeFormat;
        TimeZone timeZone = null;
        String timeZoneId = configFile.getString ("!VTI_CFGSECT_GENERAL", 
        											     	 "!VTI_CFGKEY_TIME_ZONE", 
        											     	 null);
        if (timeZoneId != null)
        {
            // The custom GMT form is tried first. Only if that fails is the value matched exactly
            // against the platform's zone IDs. If neither matches, the default zone is left
            // unchanged and the warning is logged later, once logging and the license dump have
            // run.
            timeZone = parseCustomTimeZone (timeZoneId);
            if (timeZone == null)
            {
	            String[] ids = TimeZone.getAvailableIDs ();
	            for (int idNo = 0; idNo < ids.length; idNo++)
	            {
	                if (timeZoneId.equals (ids[idNo]))
	                {
	                    timeZone = TimeZone.getTimeZone (timeZoneId);
	                    break;
	                }
	            }
            }
            if (timeZone != null)
                TimeZone.setDefault (timeZone);
        }
        try
        {
            unicodeEnabled = configFile.getBoolean ("!VTI_CFGSECT_GENERAL", 
                                                    "!VTI_CFGKEY_UNICODE_ENABLED", 
                                                    false);
        }
        catch (ConfigSyntaxException exception)
        {
            Log.abort (exception.getMessage ());
        }
        logFileDirectory = configFile.getString ("!VTI_CFGSECT_LOG",
							                           "!VTI_CFGKEY_LOG_FILE_DIRECTORY", 
									                   "log");
        logFileDirectory = FileUtil.fixFileName (logFileDirectory);
        String logStrategyValue = configFile.getString
        							("!VTI_CFGSECT_LOG",
        									    "!VTI_CFGKEY_LOG_STRATEGY", 
        									    null);
        // The default is 3, the same value as the overwrite strategy. Names are compared
        // case-insensitively with resource strings: daily is 0, weekly 1, process 2 and overwrite
        // 3. Any other value aborts.
        int logStrategy = 3;
        if (logStrategyValue != null)
        {
        	String dailyValue = Resources.get
        								("VTI_CFGVAL_LOG_STRATEGY_DAILY");
        	String overwriteValue = Resources.get
        								("VTI_CFGVAL_LOG_STRATEGY_OVERWRITE");
        	String processValue = Resources.get
        								("VTI_CFGVAL_LOG_STRATEGY_PROCESS");
        	String weeklyValue = Resources.get
        								("VTI_CFGVAL_LOG_STRATEGY_WEEKLY");
        	if (logStrategyValue.equalsIgnoreCase (dailyValue))
        	    logStrategy = 0;
        	else if (logStrategyValue.equalsIgnoreCase (overwriteValue))
        		logStrategy = 3;
        	else if (logStrategyValue.equalsIgnoreCase (processValue))
        		logStrategy = 2;
        	else if (logStrategyValue.equalsIgnoreCase (weeklyValue))
        		logStrategy = 1;
        	else 
        	    Log.abort ("!VTI_MSGFMT_INVALID_LOG_STRATEGY", logStrategyValue);
        }
        logHandler = new SimpleLogHandler ("vti" /*logFileNamePrefix*/, logFileDirectory);
        logHandler.setLogStrategy (logStrategy);
        logHandler.setDateTimeFormat (dateTimeFormat);
        // The handler is registered before anything below can call Log.abort, so startup failures
        // reach the log file.
        logHandler.addHandledMessageType (-1);
        Log.addHandler (logHandler);
        String excludeSeverities = configFile.getString  
                                          ("!VTI_CFGSECT_LOG",
                   						            "!VTI_CFGKEY_EXCLUDE_LOG_MESSAGE_SEVERITIES", 
                   						            "");
        // Each letter anywhere in the value, matched case-sensitively, turns off one severity: A
        // is 0, E 1, W 2, I 3 and T 4. For example, "TI" turns off 4 and 3.
        if (excludeSeverities.indexOf ('A') >= 0)
            logHandler.setLoggingForMessageSeverity (0, false);
        if (excludeSeverities.indexOf ('E') >= 0)
            logHandler.setLoggingForMessageSeverity (1, false);
        if (excludeSeverities.indexOf ('W') >= 0)
            logHandler.setLoggingForMessageSeverity (2, false);
        if (excludeSeverities.indexOf ('I') >= 0)
            logHandler.setLoggingForMessageSeverity (3, false);
        if (excludeSeverities.indexOf ('T') >= 0)
            logHandler.setLoggingForMessageSeverity (4, false);
        // An invalid value is ignored and 0 is passed on.
        int maximumNumberLogFiles = 0;
        try
        {
            maximumNumberLogFiles = configFile.getInteger
                                                      ("!VTI_CFGSECT_LOG",
                                                       "!VTI_CFGKEY_MAXIMUM_NUMBER_LOG_FILES",
                                                       maximumNumberLogFiles);
        }
        catch (ConfigSyntaxException exception)
        {
            // Ignore
        }
        logHandler.setMaximumNumberLogFiles (maximumNumberLogFiles);
        logHandler.setUnicodeFlag (unicodeEnabled);
        // Errors are not reported here because getHostInfo falls back to InetAddress when native
        // sockets are unavailable.
        initialiseNativeSockets (false);
        if (!getHostInfo (false))
            Log.abort ("!VTI_MSGFMT_NETWORK_ADDRESS_ERROR");
        try
        {
            checkHostAddressChanges = configFile.getBoolean
                                          ("!VTI_CFGSECT_NETWORK",
                                           "!VTI_CFGKEY_CHECK_FOR_HOST_ADDRESS_CHANGES",
                                           true);
        }
        catch (ConfigSyntaxException exception)
        {
            // Ignore
        }
        String preferredIpAddressesString =
            configFile.getString ("!VTI_CFGSECT_NETWORK",
                                  "!VTI_CFGKEY_PREFERRED_IP_ADDRESSES",
                                  null);
        if (preferredIpAddressesString != null)
        {
            // Entries may be separated by commas or semicolons.
            StringTokenizer stringTokenizer = new StringTokenizer (preferredIpAddressesString, ",;");
            preferredIpAddresses = new String[stringTokenizer.countTokens ()];
            for (int ipAddressNo = 0; ipAddressNo < preferredIpAddresses.length; 
                                                                     ipAddressNo++)
            {
                preferredIpAddresses[ipAddressNo] = stringTokenizer.nextToken ();
            }
        }
		String hostListString = configFile.getString 
									("!VTI_CFGSECT_GENERAL", 
									 		    "!VTI_CFGKEY_RESTRICT_TO_HOST", 
									 		    null);
		// Entries are comma-separated and trimmed, and must equal the host name or address
		// exactly, including case. An empty value means no restriction.
		if (hostListString != null && !hostListString.equals (""))
		{
			StringTokenizer stringTokenizer = new StringTokenizer (hostListString, ",");
			boolean success = false;
			while (stringTokenizer.hasMoreTokens ())
			{
				String host = stringTokenizer.nextToken ().trim ();
				if (host.equals (hostName) || host.equals (hostAddress))
				{
					success = true;
					break;
				}
			}
			if (!success)
				Log.abort ("!VTI_MSGFMT_WRONG_HOST", hostName, hostAddress);
		}		
		String userListString = configFile.getString 
									("!VTI_CFGSECT_GENERAL", 
									 		    "!VTI_CFGKEY_RESTRICT_TO_USER", 
									 		    null);
		if (userListString != null && !userListString.equals (""))
		{
			// Compared with the user.name property, case-sensitively. An empty list means no
			// restriction.
			String serverUserName = System.getProperty ("user.name", "");
			StringTokenizer stringTokenizer = new StringTokenizer (userListString, ",");
			boolean success = false;
			while (stringTokenizer.hasMoreTokens ())
			{
				String user = stringTokenizer.nextToken ().trim ();
				if (user.equals (serverUserName))
				{
					success = true;
					break;
				}
			}
			if (!success)
				Log.abort ("!VTI_MSGFMT_WRONG_USER", serverUserName);
		}
        // Reset here, after the host and user checks, so the reported start time is when startup
        // passed those checks.
        startDateTime = Calendar.getInstance ().getTime ();
        String startupMessage = Resources.get ("VTI_MSGFMT_VTI_STARTED_ON_HOST", hostName);
        Log.info (startupMessage);
        System.out.println (startupMessage);
        Log.info ("!VTI_MSGFMT_ENVINFO_INTRO");  
        Log.info ("!VTI_MSGFMT_ENVINFO_HOST", hostName, hostAddress);
        Log.info ("!VTI_MSGFMT_ENVINFO_USER", System.getProperty ("user.name", ""));
        Log.info ("!VTI_MSGFMT_ENVINFO_OS_NAME", System.getProperty ("os.name", ""));
        Log.info ("!VTI_MSGFMT_ENVINFO_OS_VERSION", System.getProperty ("os.version", ""));
        Log.info ("!VTI_MSGFMT_ENVINFO_JAVA_VERSION", System.getProperty ("java.version", ""));
        Log.info ("!VTI_MSGFMT_ENVINFO_SKY_JAVA_VERSION", Version.getVersion ());
        Log.info ("!VTI_MSGFMT_ENVINFO_PROCESS_ID", 
                  Converter.integerToString (processId));
        configFile.dumpToLog ();
        licenseFileName = configFile.getString (
								"!VTI_CFGSECT_GENERAL",
								"!VTI_CFGKEY_LICENSE_FILE", 
								"license.dat");
        licenseFileName = FileUtil.fixFileName (licenseFileName);
        try 
        {
            // Any failure here, whether a missing file, loader error, missing constructor or
            // rejected license, ends in Log.abort. The server never continues without a license
            // object.
            Object license = null;
            Constructor licenseConstructor;
            byte[] licenseBytes;
            try
            {
                licenseBytes = FileUtil.readFileBytes (licenseFileName);
            }
            catch (FileNotFoundException exception)
            {
                String exceptionMessage = Resources.get ("VTI_MSGFMT_LICENSE_FILE_NOT_FOUND");
                throw new VtiLicenseException (exceptionMessage);
            }
            VtiLicenseLoader vtiLicenseLoader = new VtiLicenseLoader (licenseBytes);
            // The license class is loaded from the license file's bytes and is constructed with
            // the same byte array.
            Class licenseClass = vtiLicenseLoader.loadClass ("au.com.velvaza.vti.VtiLicense");
            licenseConstructor =
                licenseClass.getConstructor 
                    (licenseBytes.getClass ());
            try 
            {
                VtiServer.license =
                    licenseConstructor.newInstance (new Object[] {licenseBytes});
            }
            catch (InvocationTargetException exception) 
            {
                // Unwraps the constructor's own exception, so a license rejection raised inside
                // the constructor reaches the handler below instead of a reflection wrapper.
                throw exception.getTargetException ();
            }
        }
        catch (ThreadDeath threadDeath)
        {
            throw threadDeath;
        }
        catch (Throwable throwable)
        {
            String exceptionMessage = throwable.getMessage ();
            // The exception is matched by class name, not by a catch clause. This also recognises
            // a VtiLicenseException whose class came from another class loader. Its message is
            // aborted with as it stands.
            if (throwable.getClass ().getName ().equals 
                                       ("au.com.velvaza.vti.VtiLicenseException"))
            {
                Log.abort (exceptionMessage);
            }
            else if (exceptionMessage == null || exceptionMessage.length () <= 0)
                Log.abort ("!VTI_MSGFMT_LICENSE_CHECK_ERROR", throwable);
            else
                Log.abort (exceptionMessage, throwable);        
        }              
        dumpLicenseInfoToLog ();
        // This is the deferred report for an unknown time zone. It lists every available ID,
        // sorted, so the configuration can be corrected.
        if (timeZoneId != null && timeZone == null)
		{
			String[] timeZoneIds = TimeZone.getAvailableIDs ();
			Sorter.sort (timeZoneIds);
			Log.warn ("!VTI_MSGFMT_TIME_ZONE_INVALID", timeZoneId);
			Log.warn ("!VTI_MSGFMT_TIME_ZONES_AVAILABLE");
			for (int idNo = 0; idNo < timeZoneIds.length; idNo++)
				Log.warn ("  " + timeZoneIds[idNo]);
		}
        // The server ID comes from the current key, falling back to the older key name. A missing
        // or empty value means the host name is used and is followed when it changes.
        String newServerId = configFile.getString ("!VTI_CFGSECT_GENERAL", "!VTI_CFGKEY_SERVER_ID", null);
        if (newServerId == null)
            newServerId = configFile.getString ("!VTI_CFGSECT_GENERAL", "!VTI_CFGKEY_VTI_SERVER_ID", null);
        if (newServerId == null || newServerId.length () == 0)
        {
            setServerIdFromHostName ();
            serverIdFromHostName = true;            
        }
        else
        {
            setServerId (newServerId, false);
            serverIdFromHostName = false;   
        }
        // An empty default ensures serverGroup is non-null after startup, so later changes are
        // compared and logged.
        setServerGroup (configFile.getString ("!VTI_CFGSECT_GENERAL", "!VTI_CFGKEY_SERVER_GROUP", ""), false);
        try 
        {
            // Parsing is set up from the normalised formats. An invalid pattern aborts startup.
            DateFormatter.initialiseDateParsing (dateFormat);
            DateFormatter.initialiseTimeParsing (timeFormat);
        } 
        catch (DateParseException exception) 
        {
            Log.abort (exception.getMessage ());
        }
        try
        {
            VtiStorage.initialise ();
            VtiHostInterface.processConfigFile (configFile);
            VtiConnectionManager.openNetwork ();
            VtiDialupManager.processConfigFile (configFile);
            VtiPrintTemplate.processConfigFile (configFile);
            VtiPollDirectoryManager.processConfigFile (configFile);
            VtiServerExitManager.processConfigFile (configFile);
        }
        catch (ConfigException exception)
        {
            Log.abort (exception.getMessage ());
        }
        if (VtiMonitor.isRequired ())
            new VtiMonitor ().start ();
        if (VtiDialupManager.isRequired ())
            new VtiDialupManager ().start ();
        new VtiHeartbeat ().start ();
        new VtiApplicationCacheManager ().start ();
        new VtiLdbManager ().start ();
        new VtiBinaryFileManager ().start ();
        new VtiStoreAndForwardManager ().start ();
        new VtiBackupRestoreManager ().start ();
    }
    
    /**
     * Returns the server group.
     * 
     * @return     the server group.
     */
    public static final String getServerGroup ()
    {
        return serverGroup;
    }
    
    /**
     * Sets the server group.
     * 
     * @param  serverGroup  the new server group.
     * @param  persist      set true to modify the configuration file and thereby 
     *                      persist the server group, otherwise false.
     * @return              true if the server group has changed, otherwise false.
     */
    public static final boolean setServerGroup (String serverGroup, boolean persist)
    {
        boolean changed;
        // The first call only records the value and reports no change. initialise always passes a
        // non-null value, "" when unset, so later calls can compare.
        if (VtiServer.serverGroup == null)
        {
            VtiServer.serverGroup = serverGroup;
            changed = false;
        }
        else
        {
            changed = !VtiServer.serverGroup.equalsIgnoreCase (serverGroup);
            if (changed)
            {
                Log.info ("!VTI_MSGFMT_SERVER_GROUP_CHANGED", 
                          VtiServer.serverGroup, serverGroup);
                VtiServer.serverGroup = serverGroup;
                if (persist)
                {
                    ConfigFile configFile = getConfigFile ();
                    configFile.setString ("!VTI_CFGSECT_GENERAL",
                                          "!VTI_CFGKEY_SERVER_GROUP",
                                          serverGroup);
                    try 
                    {
                        writeConfigFile (configFile, null);
                    } 
                    catch (IOException exception)
                    {
                        // Ignore
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Parses a custom time zone ID in the format GMT{+|-}hh[[:]mm]
     * 
     * @param  customTimeZone  the custom time zone ID.
     * @return                 the time zone, or null if the time zone is 
     *                         in an unrecognised format.
     */
    private static final TimeZone parseCustomTimeZone (String customTimeZone)
	{
    	int strLength = customTimeZone.length ();
    	// At least "GMT" plus a sign and one digit are needed, so the minimum length is 5. The
    	// "GMT" prefix is matched case-sensitively.
    	if (strLength < 5
             || !customTimeZone.regionMatches (false, 0, "GMT", 0, 3))
    		return null;
    	
    	int index = 3;
    	int hour = 0;
    	int min = 0;

    	int negativeOffset = 0;
    	char sign = customTimeZone.charAt (index++);
    	if (sign == '-')
    	{
    		negativeOffset = 1;
    	}
    	else if (sign != '+')
    	{
    		return null;
    	}

    	int num = 0;
    	int count = 0;
    	int digits = 0;
    	while(index < strLength)
    	{
    		char c = customTimeZone.charAt (index++);
    		if (c == ':')
    		{
    			// A second colon, or more than two hour digits before a colon, is rejected. So
    			// "GMT+100:00" returns null.
    			if ((count > 0) || (digits > 2))
    				return null;	// more than one ':' or syntax error
    			count++;
    			hour = num;
    			num = 0;
    			digits = 0;
    			continue;
    		}
    		else if (c < '0' || c > '9')
    		{
    			return null;
    		}
    		num = num*10 + (c - '0');
    		digits++;
    	}
    	if (index != strLength)
    		return null;

    	// With no colon, up to two digits are hours only, and three or four digits split as hhmm.
    	// For example, "GMT+10" gives 10:00, "GMT+930" gives 9:30 and "GMT+0930" gives 9:30. Five
    	// digits make the hour above 23, so the value is rejected.
    	if (count == 0)
    	{
    		if (digits <= 2)
    		{
    			hour = num;
    			num = 0;
    		}
    		else
    		{
    			hour = num / 100;
    			num %= 100;
    		}
    	}
    	else
    	{
    		// With a colon, exactly two minute digits must follow it. "GMT+5:30" is accepted, but
    		// "GMT+5:3" and "GMT+5:300" are not.
    		if (digits != 2)
    			return null;
    	}
    	if (hour > 23 || num > 59)
    		return null;
    	min = num;

    	int offset = (hour * 60) + min;
    	if (negativeOffset != 0)
    		offset = -offset;

    	// Offset in milliseconds: for "GMT-5:30", hour 5 and minute 30 give -(5*60+30) = -330
    	// minutes, so -330 * 60000 = -19,800,000 ms. The zone keeps the given string as its ID and
    	// has no daylight-saving rules.
    	return new SimpleTimeZone (offset * 60000, customTimeZone);
	}
    
    /**
     * Returns the specified value from the loaded license.
     * 
     * @param  methodName  the Java method name corresponding to the required 
     *                     value from the license.
     * @return             the specified value from the loaded license.       
     */
    public static final Object licenseQuery (String methodName)
    {
        return licenseQuery (methodName, new Class[0], new Object[0]);
    }

    /**
     * Returns the specified value from the loaded license.
     * 
     * @param  methodName     the Java method name corresponding to the required 
     *                        value from the license.
     * @param  argumentClass  the (single) argument class
     * @param  argument       the (single) argument
     * @return                the specified value from the loaded license.       
     */
    public static final Object licenseQuery (String methodName, Class argumentClass, Object argument)
    {
        Class[] argumentClasses = new Class[] {argumentClass};
        Object[] arguments = new Object[] {argument};
        return licenseQuery (methodName, argumentClasses, arguments);
    }
    
    /**
     * Returns the specified value from the loaded license.
     * 
     * @param  methodName       the Java method name corresponding to the required 
     *                          value from the license.
     * @param  argumentClasses  the argument classes
     * @param  arguments        the arguments
     * @return                  the specified value from the loaded license.       
     */
    public static final Object licenseQuery (String methodName, Class[] argumentClasses, 
                                                                Object[] arguments)
    {
        // Any failure returns null, including a license that was never loaded, a missing method
        // and an exception inside the method. Callers must handle null.
        try
        {
            Class licenseClass = license.getClass ();
            Method method = licenseClass.getMethod (methodName, argumentClasses);
            return method.invoke (license, arguments);
        }
        catch (ThreadDeath threadDeath)
        {
            throw threadDeath; 
        }
        catch (Throwable throwable)
        {
            return null;
        }
    }
    
    /**
     * Sets the flag indicating that the VTI server is to shut down.  This will 
     * cause the main VTI loop to terminate and the server is then shut down.
     */
    public static final void shutdown ()
    {
        finished = true;        
    }
    
    /**
     * Returns the current process ID (PID) for the server.
     * 
     * @return     the current process ID for the server.
     */
    public static final int getProcessId ()
    {
        return processId;        
    }    
    
    /**
     * The main server processing loop.
     */
    public final void process ()
    {
        // Starting at 5 makes the first pass do the periodic checks at once. After that they run
        // every sixth pass, roughly every 1.2 seconds plus processing time. Host interfaces are
        // processed on every pass, about every 200 ms.
        int objectCheck = 5;
        while (!finished)
        {
            try 
            {
                objectCheck++;
                if (objectCheck > 5)
                {
                    objectCheck = 0;
                    // The exit event and the poll directory manager start happen once only.
                    // Setting allApplicationsLoaded also lets finalise know it must halt them.
                    if (!allApplicationsLoaded)
                    {
                        if (VtiApplicationCacheManager.hasLoadedAllApplications ())
                        {
                            VtiServerExitManager.triggerServerExitEvent (5, null);
                            if (VtiPollDirectoryManager.isRequired ())
                                new VtiPollDirectoryManager ().start ();
                            allApplicationsLoaded = true;
                        }
                    }
                    VtiConnectionManager.monitorNetwork ();
                    VtiStorage.process ();
                    if (checkHostAddressChanges)
                        getHostInfo (true);
                    if (VtiConnectionManager.hasRelayPort ())
                        VtiRelayHostNotifier.process ();
                }
                Enumeration interfaces = VtiHostInterface.getInterfaces ();
                while (interfaces.hasMoreElements ())
                    ((VtiHostInterface) interfaces.nextElement ()).process ();
                EnhancedThread.snoozeCurrentThread (200);
            }
            catch (Exception exception) 
            {
                Log.error ("!VTI_MSGFMT_UNCAUGHT_EXCEPTION", 
                           mainThread.getName (), exception);
            }
        }
    }
    
	/**
	 * Sets both the server identifier and group.
	 * 
	 * @param  serverId     the new server identifier.
	 * @param  serverGroup  the new server group.
	 * @param  persist      set true to modify the configuration file and thereby 
	 *                      persist the settings, otherwise false.
	 * @return              true if the server identifier or group has changed, 
	 *                      otherwise false.
	 */
	public static final boolean setServerIdAndGroup (String serverId, 
	                                                 String serverGroup, 
	                                                 boolean persist)
	{
	    // Both setters are called without persisting so the file is written once, covering both
	    // changes.
	    boolean changedServerId = setServerId (serverId, false);
	    boolean changedServerGroup = setServerGroup (serverGroup, false);
        if (!changedServerId && !changedServerGroup)
            return false;
        if (persist)
        {
            ConfigFile configFile = getConfigFile ();
            if (changedServerId)
            {
                configFile.setString ("!VTI_CFGSECT_GENERAL",
                                      "!VTI_CFGKEY_SERVER_ID",
                                      serverId);                
                configFile.removeItem ("!VTI_CFGSECT_GENERAL",
                                       "!VTI_CFGKEY_VTI_SERVER_ID");                
            }
            if (changedServerGroup)
            {
                configFile.setString ("!VTI_CFGSECT_GENERAL",
                                      "!VTI_CFGKEY_SERVER_GROUP",
                                      serverGroup);
            }
            try 
            {
                writeConfigFile (configFile, null);
            } 
            catch (IOException exception)
            {
                // Ignore
            }
            if (changedServerId)
                serverIdFromHostName = false;            
        }
        return true;
	}
	
	/**
	 * Dump the license information to the log.
	 */
	private static final void dumpLicenseInfoToLog ()
	{
	    if (license == null)
	        return;
	    // Each query returns null if the license lacks the method or it fails. Nulls are treated
	    // as 0, which is shown as no limitation.
	    String hostIdentifier = (String) licenseQuery ("getHostIdentifier");
	    Integer expiryDate = (Integer) licenseQuery ("getExpiryDate");	    
        Integer releaseNumber = (Integer) licenseQuery ("getReleaseNumber");
        Integer maximumInstances = (Integer) licenseQuery ("getMaximumInstances");
        Integer maximumConnections = (Integer) licenseQuery ("getMaximumConnections");
        int expiryDateAsNumber = expiryDate == null ? 0 : expiryDate.intValue ();
        int releaseNumberAsNumber = releaseNumber == null ? 0 : releaseNumber.intValue ();
        int maximumInstancesAsNumber = maximumInstances == null ? 0 : maximumInstances.intValue ();
        int maximumConnectionsAsNumber = maximumConnections == null ? 0 : maximumConnections.intValue ();
        String expiryDateAsString;
        if (expiryDateAsNumber == 0)
            expiryDateAsString = Resources.get ("VTI_LABEL_NO_LIMITATION"); 
        else
        {
        	// The expiry date is packed as yyyymmdd, that is year*10000 + month*100 + day.
        	// Calendar months are zero-based, hence month - 1. Zero means no limitation.
        	int year = expiryDateAsNumber / 10000;
        	int month = (expiryDateAsNumber / 100) % 100;
        	int day = expiryDateAsNumber % 100;
        	Calendar calendar = Calendar.getInstance ();
        	calendar.set (Calendar.YEAR, year);
        	calendar.set (Calendar.MONTH, month - 1);
        	calendar.set (Calendar.DAY_OF_MONTH, day);
        	Date timeValue = calendar.getTime ();
        	expiryDateAsString = DateFormatter.format (dateFormat, timeValue);
        }
        String releaseNumberAsString;
        if (releaseNumberAsNumber == 0)
            releaseNumberAsString = Resources.get ("VTI_LABEL_NO_LIMITATION"); 
        else
        {
            // The release number is packed the same way. For example, 30102 is formatted from 3, 1
            // and 2. Zero means no limitation.
            releaseNumberAsString = Version.format (releaseNumberAsNumber / 10000,
						                            (releaseNumberAsNumber / 100) % 100,
						                            releaseNumberAsNumber % 100);            
        }
        String maximumInstancesAsString;
        if (maximumInstancesAsNumber == 0)
            maximumInstancesAsString = Resources.get ("VTI_LABEL_NO_LIMITATION"); 
        else
            maximumInstancesAsString = Converter.integerToString (maximumInstancesAsNumber);
        String maximumConnectionsAsString;
        if (maximumConnectionsAsNumber == 0)
            maximumConnectionsAsString = Resources.get ("VTI_LABEL_NO_LIMITATION"); 
        else
            maximumConnectionsAsString = Converter.integerToString (maximumConnectionsAsNumber);
        Log.info ("!VTI_MSGFMT_LICINFO_INTRO");
        Log.info ("!VTI_MSGFMT_LICINFO_HOST_IDENTIFIER", hostIdentifier);
        Log.info ("!VTI_MSGFMT_LICINFO_EXPIRY_DATE", expiryDateAsString);
        Log.info ("!VTI_MSGFMT_LICINFO_RELEASE_NUMBER", releaseNumberAsString);
        Log.info ("!VTI_MSGFMT_LICINFO_MAX_INSTANCES", maximumInstancesAsString);
        Log.info ("!VTI_MSGFMT_LICINFO_MAX_CONNECTIONS", maximumConnectionsAsString);      
	}    

	/**
	 * Returns the time format.
	 * 
	 * @return	   the time format.
	 */
	public static final String getTimeFormat ()
	{
		return timeFormat;
	}

	/**
	 * Returns the main server thread.
	 * 
	 * @return	   the main server thread.
	 */
	public static final Thread getMainThread ()
	{
		return mainThread;
	}
	
    /**
     * Entry point for the main VTI thread.
     */
    public final void runThread ()
    {
        // System.exit runs after finalise so that any thread still alive after the stop phases
        // cannot keep the process running.
        initialise ();
        process ();        
        finalise ();
        System.exit (0);      
    }
    
    /**
     * Returns the logging trace flag.
     * 
     * @return     the logging trace flag.
     */
    public static final boolean getTraceFlag ()
    {
        return logHandler.getTraceFlag ();
    }

	/**
	 * Initialises the VTI server.
	 */
    public VtiServer ()
    {
        // Placing the main thread in vtiThreadGroup makes it part of what finalise enumerates.
        // finalise skips whichever thread calls it.
        super (vtiThreadGroup, "!VTI_THREAD_NAME_MAIN", new VtiUncontrolledExceptionHandler ());
    }
	
    /**
     * Returns the log file directory.
     * 
     * @return    the log file directory.
     */
    public static final String getLogFileDirectory ()
    {
        return logFileDirectory;
    }
    
    /**
     * Sets the restart flag.  This determines whether a restart file or a
     * shutdown file is written when the server stops.
     * 
     * @param  restart  set true to write the restart file, otherwise false.
     */
    public static final void setRestart (boolean restart)
    {
        VtiServer.restart = restart;
    }
    
    /**
	 * Sets the server identifier, uniquely identifying the server, from 
	 * the host name.  The server identifier is set to the host name up to
	 * the first period.
	 */
	public static final void setServerIdFromHostName ()
	{
	    // Uses the host name up to the first period, so "host.domain" gives "host". The host name
	    // must already be set.
	    String serverIdValue = hostName;
	    int posn = hostName.indexOf ('.');
	    if (posn >= 0)
	        serverIdValue = hostName.substring (0, posn);
	    setServerId (serverIdValue, false);
	    serverIdFromHostName = true;
	}

	/**
	 * Returns the date format.
	 * 
	 * @return	   the date format.
	 */
	public static final String getDateFormat ()
	{
		return dateFormat;
	}
    
    /**
     * Returns the current logging trace level.
     * 
     * @return    the current logging trace level.
     */
    public static final int getTraceLevel ()
    {
        return logHandler.getTraceLevel ();
    }
	
	/**
	 * Initialises the native sockets implementation, which is used to determine
	 * the host name and IP address of the host on which the server is running.
	 * 
	 * @param  reportErrors  set true to report any errors that occur or false to 
	 *                       prevent this.
	 * @return               true for success or false for failure of initialisation.
	 */
	public static final boolean initialiseNativeSockets (boolean reportErrors)
	{
	    // A second call after success does nothing. On failure the flag stays false, so a later
	    // call tries again.
	    if (!nativeSocketsInitialised)
	    {
	        try 
	        {
	            NativeSockets.initialise ();
	        } 
	        catch (UnsatisfiedLinkError exception) 
	        {
                // Log.abort is used when errors are reported. Either way, failure returns false.
                if (reportErrors)
                {
                    Log.abort ("!VTI_MSGFMT_NATIVE_SOCKETS_MISSING_LIBRARY", exception);
                }
	            return false;
	        } 
	        catch (CodedSocketException socketException)
	        {
	            if (reportErrors)
	            {
		            Log.error ("!VTI_MSGFMT_NATIVE_SOCKETS_INIT_ERROR");
		            Log.abort ("!VTI_MSGFMT_SOCKET_ERROR_CODE", 
		                       socketException.getErrDesc (), socketException);
	            }
	            return false;
	        }
        	nativeSocketsInitialised = true;
	    }
	    return true;
	}
	
    /**
     * Returns the date/time that the configuration file was last modified.
     * 
     * @return     the date/time that the configuration file was last modified.
     */
    public static final long getConfigFileDateTime ()
    {
        return configFileDateTime;
    }
}
