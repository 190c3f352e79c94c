package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.RandomNumberGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Local Database Manager. Manages the process of updating local database tables
 * from the host application.
 * 
 */
public final class VtiLdbManager extends EnhancedThread
{

  /** Count of availability samples for which an updater thread was unavailable */
  private static int unavailableUpdaterSamples = 0;

  /** Local Database Error Retry Interval, in seconds */
  private static int errorRetryInterval = 0;

  /** Number of interfaces that support LDB functionality */
  private static int supportedInterfaceCount = 0;

  /** Current running instance of the LDB Manager */
  private static VtiLdbManager runningInstance = null;

  /** Maintain Connectivity with Host Application Flag */
  private static boolean maintainHostConnectivity = true;

  /**
   * Vector holding pending scheduled operation requests. These requests are
   * added by the scheduleRequest method and picked up by processOnce.
   */
  private static Vector scheduledRequests = new Vector();

  /** Maximum number of threads used to update tables in parallel */
  private static int maxUpdateThreads;

  /**
   * Minimum number of threads to be used for update tables in parallel. Set to
   * zero if the system is to start with no updaters unless it has a table to
   * update.
   */
  private static int minUpdateThreads;

  // -----------------------------------------------------------------------------
  // Updater Sampling Control - for determining when to remove updaters
  // -----------------------------------------------------------------------------

  /** Total number of samples taken for determining whether updater threads exist */
  private static int updaterSampleCount;

  /** Synchronisation Object */
  private static Object synchObject = new Object();

  /** Hashtable containing local database table descriptors indexed by name. */
  private static Hashtable tablesByKey = new Hashtable();

  /** Vector containing local database table descriptor objects sorted by name */
  private static Vector tables = new Vector();

  /** Transfer Buffer Size (Bytes) */
  private static int transferBufferSize = 0;

  /** Table Updater Threads */
  private static VtiLdbUpdater[] updaters = new VtiLdbUpdater[0];

  /** Time of next updater check */
  private static long nextUpdaterCheckTime = 0L;

  /**
   * Process Requests. Executed by the Local Database Manager thread, this
   * method processes local database requests. This method does not return
   * until the VTI server finishes.
   */
  public static final void process()
  {
    // Loop until the VTI server finishes
    while (!VtiServer.finished())
    {
      // Attempt to process an event. Sleep if there is no work pending.
      if (!processOnce())
        EnhancedThread.snoozeCurrentThread(1000L);
    }
  }

  /**
   * Get Local Database Manager Synchronisation Object. Accessor for the
   * synchronisation object used to control access to the local database
   * manager table lists.
   * 
   * @return Local Database Manager Synchronisation Object
   */
  public static final Object getSynchObject()
  {
    return synchObject;
  }

  /**
   * Get Task Priority. When the Local Database Manager has work to do for more
   * than one task, this method determines which task takes precedence. Tasks
   * with a higher priority value take precedence over tasks with a lower
   * priority value.
   * 
   * @param task
   *          Task
   * @return Task Priority
   */
  private static final int getTaskPriority(int task)
  {
    // Higher value wins. Task 0 and any unlisted task rank 0, the same as no selection.
    int priority;

    // Determine the priority for this task and then return the priority to the
    // caller.
    switch (task)
    {
    case 0: // No task
      priority = 0;
      break;

    case 2: // Download
      priority = 3;
      break;

    case 3: // Refresh
      priority = 2;
      break;

    case 4: // Upload
      priority = 1;
      break;

    default:
      priority = 0;
      break;
    }
    return priority;
  }

  /**
   * Get Transfer Buffer Size (Bytes)
   * 
   * @return Transfer Buffer Size (Bytes)
   */
  public static final int getTransferBufferSize()
  {
    return transferBufferSize;
  }

  /**
   * Get the Table (VtiLdbTable) at the zero based index.
   * 
   * @param index
   *          Table Index
   * @return Table object
   */
  public static final VtiLdbTable getTableAt(int index)
  {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size minus
    // 1.
    return (VtiLdbTable) tables.elementAt(index);
  }

  /**
   * Add an Update Thread
   */
  private static final VtiLdbUpdater addUpdateThread()
  {
    VtiLdbUpdater updater;
    VtiLdbUpdater[] newUpdaters;
    int oldLength;

    // Copy the old array to the new array
    oldLength = updaters.length;
    // A new array is filled completely before it replaces updaters. Any code still holding the old
    // reference sees a complete array.
    newUpdaters = new VtiLdbUpdater[oldLength + 1];
    System.arraycopy(updaters, 0, newUpdaters, 0, oldLength);

    // Add the new updater
    updater = new VtiLdbUpdater();
    newUpdaters[oldLength] = updater;
    updaters = newUpdaters;

    // Attempt to start the new thread and if that fails then issue a warning
    // and return no updater.
    Throwable error = null;
    try
    {
      updater.start();
    }
    catch (ThreadDeath death)
    {
      // ThreadDeath is rethrown so a stop request is not swallowed like other start failures.
      throw death;
    }
    catch (Throwable t)
    {
      error = t;
    }
    if (error != null)
    {
      // An updater that failed to start stays in the array. The dead-thread sweep in
      // manageUpdateThreads removes updaters that are not alive.
      Log.warn("!VTI_MSGFMT_CANNOT_START_THREAD", updater.getName(), error);
      return null;
    }

    // Log a message to advise that an updater thread has been started and then
    // return the updater object to the caller.
    Log.info("!VTI_MSGFMT_LDB_UPDATER_STARTED", updater.getName());
    return updater;
  }

  /**
   * Main Process Thread for the Local Database Manager Thread.
   */
  public final void runThread()
  {
    // Remember this thread as the running instance of the Local Database thread
    runningInstance = this;

    // Perform initialisation
    initialise();

    // Perform the processing function provided supported interfaces exist
    if (supportedInterfaceCount > 0)
    {
      // process returns only when the server finishes. finalise runs only if process was entered.
      process();

      // Finalise the local database manager
      finalise();
    }

    // Forget about the running instance of the Local Database thread
    runningInstance = null;
  }

  /**
   * Local Database manager main constructor method. Instantiates the Local
   * Database manager object.
   */
  public VtiLdbManager()
  {
    // Call the parent constructor
    super("!VTI_THREAD_NAME_LDB_MANAGER");

    // Set as a daemon thread
    setDaemon(true);
  }

  /**
   * Get Table Count. Determines the number of defined local database tables.
   * Does not wait for the table vector lock.
   * 
   * @return Table Count
   */
  public static final int getTableCount()
  {
    // Reads the vector size without synchObject, so it may differ from the list a moment later.
    return tables.size();
  }

  /**
   * Get Maintain Host Connectivity Flag
   * 
   * @return Keep Host Connections (true=yes, false=close)
   */
  public static final boolean getMaintainHostConnectivityFlag()
  {
    return maintainHostConnectivity;
  }

  /**
   * Remove a Table. Removes a local database table from the table list and hash
   * table.
   * 
   * @param table
   *          Table Object
   */
  public static final void removeTable(VtiLdbTable table)
  {
    synchronized (synchObject)
    {
      int hostInterfaceId;
      String name;
      String key;

      // Remove the table from the table hashtable
      hostInterfaceId = table.getHostInterfaceId();
      name = table.getName();
      // Same key format as addTable and getTable, otherwise the hashtable entry is not removed.
      key = "" + hostInterfaceId + "_" + name;
      tablesByKey.remove(key);

      // Remove the table from the table list
      tables.removeElement(table);
    }
  }

  /**
   * Finalise the Local Database Manager
   */
  public static final void finalise()
  {
  }

  /**
   * Process one waiting event, if any. Selects either a scheduled manual
   * request or automatic table work and assigns it to an available updater
   * thread.
   * 
   * @return Work Waiting Flag (false=no work waiting, true=work probably
   *         waiting)
   */
  public static final boolean processOnce()
  {
    VtiLdbTable table;
    VtiLdbRequest request;
    VtiLdbRequest scheduledRequest;
    VtiHostClientInterface hostInterface;
    int i;
    int updaterIndex;
    int taskInProgress;
    boolean updaterFound;

    // Do nothing until the dynamic application cache has been set up
    if (!VtiApplicationCacheManager.hasApplicationList())
      return false;

    // Manage the number of update threads based on what has happened recently
    manageUpdateThreads();

    // If a backup is in progress then do nothing
    if (VtiBackupRestoreManager.hasBackupActive())
      return false;

    // Attempt to find work for the updater thread under the protection of the
    // working synchronisation object.
    request = null;
    // Selection runs under synchObject. Choosing and assigning an updater happens after the lock
    // is released.
    synchronized (synchObject)
    {
      int tableCount;

      // Repair tasks in progress for which no updater can be found
      tableCount = tables.size();
      // Repair pass. Tasks 0 and 1 are never reset here. Any other task with no updater holding
      // the table is cleared, so the table can be selected again.
      for (i = 0; i < tableCount; i++)
      {
        table = (VtiLdbTable) tables.elementAt(i);
        taskInProgress = table.getTaskInProgress();
        if (taskInProgress == 0)
          continue;
        if (taskInProgress == 1)
          continue;
        updaterFound = false;
        updaterIndex = updaters.length;
        while (updaterIndex-- > 0)
        {
          if (updaters[updaterIndex].getTable() == table)
          {
            updaterFound = true;
            break;
          }
        }
        if (updaterFound)
          continue;

        // Log a warning and repair the table that appears to have work in
        // progress but is actually not being worked on by anyone.
        taskInProgress = table.getTaskInProgress();
        if (taskInProgress != 0)
        {
          Log.warn("!VTI_MSGFMT_LDB_TABLE_TASK_WITH_NO_UPDATER", table.getName(),
              VtiLdbRequest.getTaskDescription(taskInProgress));
          table.setTaskInProgress(0);
        }
      }

      // Search the scheduled requests for one that is ready to execute
      for (i = 0; i < scheduledRequests.size(); i++)
      {
        // Retrieve the next request
        scheduledRequest = (VtiLdbRequest) scheduledRequests.elementAt(i);

        // Fail and discard any request whose table descriptor has disappeared
        // from the internal table list or whose host interface does not
        // support the local database.
        table = VtiLdbManager.getTable(scheduledRequest.getHostInterfaceId(), scheduledRequest.getTableName());
        hostInterface = (table == null) ? null : table.getHostInterface();
        if ((hostInterface == null) || !hostInterface.supportsFunctionality(8))
        {
          // Marking the request processed releases any caller blocked in scheduleRequest with wait
          // set.
          scheduledRequest.setSuccessfulFlag(false);
          scheduledRequest.setProcessedFlag(true);
          // Step the index back so the element that shifts into this slot is not skipped.
          scheduledRequests.removeElementAt(i);
          i--;
          continue;
        }

        // Discard requests that are already processed
        if (scheduledRequest.getProcessedFlag())
        {
          scheduledRequests.removeElementAt(i);
          i--;
          continue;
        }

        // Skip requests that are not currently ready for work to be done
        if (!scheduledRequest.getReadyFlag())
          continue;

        // Skip requests for tables that have download, refresh or upload work
        // in progress that must be completed before other work can be done on
        // the table.
        if ((table.getTransferId() != 0) && ((table.getIncompleteDownloadFlag() && (scheduledRequest.getTask() != 2))
            || (table.getIncompleteRefreshFlag() && (scheduledRequest.getTask() != 3))
            || (table.getIncompleteUploadFlag() && (scheduledRequest.getTask() != 4))))
        {
          // While a transfer id is set and a transfer is unfinished, only a request for that same
          // task may run on the table. All other requests wait in the list.
          continue;
        }

        // Use this request if the host is currently connected, otherwise search
        // further.
        if (!hostInterface.isConnectedToHost())
          continue;
        // The chosen request stays in scheduledRequests. It is discarded on a later pass, once its
        // processed flag is set.
        scheduledRequest.setTable(table);
        request = scheduledRequest;
        break;
      }

      // Only search for automatic work if no manual work items are waiting
      if (request == null)
      {
        int offset;
        int index;
        VtiLdbTable selectedTable = null;
        int selectedTaskInProgress = 0;
        long requestNextTime = -1L;

        // Search for the highest priority work that needs to be done. Tables
        // are visited starting from a random offset so that starvation
        // situations do not occur when there are more tables than updaters.
        offset = RandomNumberGenerator.generate(0, tableCount - 1);
        for (i = 0; i < tableCount; i++)
        {
          // Wraps the random offset around the list so every table is visited once. Example: with
          // 5 tables and offset 3, the order is 3, 4, 0, 1, 2.
          index = (i + offset) % tableCount;
          table = (VtiLdbTable) tables.elementAt(index);

          // Determine whether an upload or download is required for this table
          // provided that the Local Database API is supported for this table
          hostInterface = table.getHostInterface();
          if (!hostInterface.isConnectedToHost() || !hostInterface.supportsFunctionality(8)
              || (table.getTaskInProgress() != 0) || table.inErrorState())
          {
            continue;
          }

          // Download
          if (!table.getNoDownloadFlag() && ((table.getTransferId() == 0) || table.getIncompleteDownloadFlag()))
          {
            // Download outranks refresh, which outranks upload (priorities 3, 2, 1). An unfinished
            // download with a transfer id wins over any earlier pick of equal or lower rank. A
            // fresh download of a table not yet downloaded uses a strict "<", so only the first
            // such table found wins.
            if (getTaskPriority(selectedTaskInProgress) <= getTaskPriority(2)
                && (table.getTransferId() != 0) && table.getIncompleteDownloadFlag())
            {
              selectedTable = table;
              selectedTaskInProgress = 2;
            }
            else if ((getTaskPriority(selectedTaskInProgress) < getTaskPriority(2))
                && !table.getDownloadedFlag())

            {
              selectedTable = table;
              selectedTaskInProgress = 2;
            }
          }

          // Refresh
          if (!table.getNoRefreshFlag() && ((table.getTransferId() == 0) || table.getIncompleteRefreshFlag()))
          {
            // An unfinished refresh may also replace a download chosen for this same table, even
            // though download ranks higher. That way the transfer that is already open on the
            // table is the one that carries on.
            if (((getTaskPriority(selectedTaskInProgress) <= getTaskPriority(3)) || (table == selectedTable))
                && (table.getTransferId() != 0) && table.getIncompleteRefreshFlag())
            {
              selectedTable = table;
              selectedTaskInProgress = 3;
            }
            else if (getTaskPriority(selectedTaskInProgress) <= getTaskPriority(3))
            {
              long tableNextTime;
              long nowTime;

              // Retrieve the next refresh time. Reset the next refresh time if
              // it occurs after the refresh interval has elapsed and refresh
              // should occur at an interval rather than at a time-of-day.
              if (table.getRefreshTimeFlag() || (table.getRefreshInterval() > 0))
              {
                // If the next refresh is further away than one whole interval, it is recomputed,
                // but only for interval refreshes and not time-of-day ones. Example: interval 300
                // s, now 1,000,000 ms, next 1,400,000 ms; this is beyond 1,300,000, so it is
                // reset.
                tableNextTime = table.getNextRefreshTime();
                nowTime = System.currentTimeMillis();
                if ((tableNextTime < 0) || (nowTime >= tableNextTime))
                {
                  // A refresh on a table that already has a transfer id always takes over.
                  // Otherwise the earliest due time wins, so the most overdue table is served
                  // first. A requestNextTime of -1 means no timed pick has been made yet.
                  if ((table.getTransferId() != 0) || (requestNextTime < 0) || (requestNextTime > tableNextTime))
                  {
                    selectedTable = table;
                    selectedTaskInProgress = 3;
                    requestNextTime = tableNextTime;
                  }
                }
                else if (!table.getRefreshTimeFlag() && (tableNextTime > (nowTime + table.getRefreshInterval() * 1000L)))
                  table.setNextRefreshTime();
              }
            }
          }

          // Upload
          if (!table.getNoUploadFlag() && ((table.getTransferId() == 0) || table.getIncompleteUploadFlag()))
          {
            if (((getTaskPriority(selectedTaskInProgress) <= getTaskPriority(4)) || (table == selectedTable))
                && table.getIncompleteUploadFlag())
            {
              selectedTable = table;
              selectedTaskInProgress = 4;
            }
            else if (getTaskPriority(selectedTaskInProgress) <= getTaskPriority(4))
            {
              long tableNextTime;
              long nowTime;

              // Retrieve the next upload time. Reset the next upload time if
              // it occurs after the upload interval has elapsed and the upload
              // should occur at an interval rather than at a time-of-day.
              if (table.getUploadTimeFlag() || (table.getUploadInterval() > 0))
              {
                tableNextTime = table.getNextUploadTime();
                nowTime = System.currentTimeMillis();
                if ((tableNextTime < 0) || (nowTime >= tableNextTime))
                {
                  // Unlike refresh, a table with a transfer id gets no special preference here.
                  // An unfinished upload with a transfer id is taken by the branch above.
                  if ((requestNextTime < 0) || (requestNextTime > tableNextTime))
                  {
                    selectedTable = table;
                    selectedTaskInProgress = 4;
                    requestNextTime = tableNextTime;
                  }
                }
                else if (!table.getUploadTimeFlag() && (tableNextTime > (nowTime + table.getUploadInterval() * 1000L)))
                  table.setNextUploadTime();
              }
            }
          }
        }

        // Schedule the selected action
        if (selectedTaskInProgress != 0)
        {
          // Automatic work is built as a fresh request, never added to scheduledRequests, and
          // flagged as not manual.
          request = new VtiLdbRequest(selectedTable.getHostInterfaceId(), selectedTable.getName(), selectedTaskInProgress);
          request.setTable(selectedTable);
          request.setManualFlag(false);
        }
      }
    }

    // If no request was found then do nothing
    if (request == null)
      return false;

    // Attempt to find an updater that is connected to the same host as the
    // requested table. If one cannot be found then attempt to find an updater
    // that is connected to no host at all. Failing that, attempt to find any
    // updater that is available or attempt to start a new updater up if more
    // updaters are permissible than those which presently exist.
    table = request.getTable();
    // Updater preference: first an available updater on the same host interface, then one on no
    // interface, then any available one. Last of all a new one, if the limit allows.
    VtiLdbUpdater updater = null;
    for (i = 0; i < updaters.length; i++)
    {
      VtiLdbUpdater selectedUpdater;

      selectedUpdater = updaters[i];
      if (!selectedUpdater.isAvailable())
        continue;
      if (selectedUpdater.getHostInterface() == table.getHostInterface())
      {
        updater = selectedUpdater;
        break;
      }
    }
    if (updater == null)
    {
      for (i = 0; i < updaters.length; i++)
      {
        VtiLdbUpdater selectedUpdater;

        selectedUpdater = updaters[i];
        if (!selectedUpdater.isAvailable())
          continue;
        if (selectedUpdater.getHostInterface() == null)
        {
          updater = selectedUpdater;
          break;
        }
      }
    }
    if (updater == null)
    {
      for (i = 0; i < updaters.length; i++)
      {
        VtiLdbUpdater selectedUpdater;

        selectedUpdater = updaters[i];
        if (!selectedUpdater.isAvailable())
          continue;
        updater = selectedUpdater;
        break;
      }
    }
    if (updater == null)
    {
      // A maxUpdateThreads of zero or less puts no limit on how many updaters may be added.
      if ((maxUpdateThreads <= 0) || (updaters.length < maxUpdateThreads))
        updater = addUpdateThread();
      // Returning false makes process sleep for one second. A manual request remains in the list
      // and is tried again. An automatic one is rebuilt on the next pass.
      if (updater == null)
        return false;
    }

    // Schedule work to be done by the updater
    updater.assignRequest(request);
    return true;
  }

  /**
   * Schedule a Local Database Request and put the Local Database Manager
   * Thread to work.
   * 
   * @param request
   *          Request to schedule
   * @param wait
   *          Wait for Request
   */
  public static final void scheduleRequest(VtiLdbRequest request, boolean wait)
  {
    // Add this request to the pending scheduled requests list for execution in
    // due course.
    scheduledRequests.addElement(request);

    // Wake the running instance of the local database manager so that it
    // performs the required actions
    if (runningInstance != null)
      runningInstance.wakeup();

    // Wait for this request to be processed if that is desired
    if (wait)
    {
      // Polls every 200 ms with no timeout. This returns only once the processed flag is set.
      while (!request.getProcessedFlag())
        EnhancedThread.snoozeCurrentThread(200L);
    }
  }

  /**
   * Add an LDB Table. Adds a local database table to the internal list of
   * tables maintained by the local database manager. This method automatically
   * removes the previous version of the table if it exists.
   * 
   * @param table
   *          Table Object
   */
  public static final void addTable(VtiLdbTable table)
  {
    int index;
    int hostInterfaceId;
    String name;
    String key;
    VtiLdbTable tableAtIndex;
    int tableCount;

    synchronized (synchObject)
    {
      // Determine the key name for this table.
      hostInterfaceId = table.getHostInterfaceId();
      name = table.getName();
      key = "" + hostInterfaceId + "_" + name;

      // Remember whether the VTI_NUMBER_RANGE table was found
      if (name.equals("VTI_NUMBER_RANGE"))
        table.setNumberRangeTableFlag(true);

      // Add the item to the hashtable
      tablesByKey.put(key, table);

      // Remove any previous entries for this host interface / table name from
      // the vector. Assume that there can only be zero or one but process this
      // when there could be more.
      tableCount = tables.size();
      // Walks backwards so removing an element does not shift entries not yet checked.
      while (tableCount-- > 0)
      {
        tableAtIndex = (VtiLdbTable) tables.elementAt(tableCount);
        if (tableAtIndex.getHostInterfaceId() != hostInterfaceId)
          continue;
        if (!tableAtIndex.getName().equals(name))
          continue;
        tables.removeElementAt(tableCount);
      }

      // Insert the new table, assuming that the list is sorted by order of host
      // and table name.
      for (index = 0; index < tables.size(); index++)
      {
        tableAtIndex = (VtiLdbTable) tables.elementAt(index);
        // Keeps the list sorted by host interface id, then by name. Example: inserting (1,"B")
        // into (1,"A"), (1,"C"), (2,"B") stops at index 1.
        if (tableAtIndex.getHostInterfaceId() > hostInterfaceId)
          break;
        if (tableAtIndex.getHostInterfaceId() < hostInterfaceId)
          continue;
        if (tableAtIndex.getName().compareTo(name) > 0)
          break;
      }
      tables.insertElementAt(table, index);
    }
  }

  /**
   * Initialise the Local Database Manager. This method reads configuration
   * parameters from the configuration file and prepares the local database
   * manager for processing requests. A configuration error aborts via the
   * log.
   * 
   */
  public static final void initialise()
  {
    ConfigFile configFile;
    Enumeration clientInterfaces;
    VtiHostClientInterface clientInterface;

    // Parse configuration parameters
    configFile = VtiServer.getConfigFile();
    try
    {
      // Parse configuration file parameters
      try
      {
        minUpdateThreads = configFile.getInteger("!VTI_CFGSECT_LOCAL_DATABASE", "!VTI_CFGKEY_NUMBER_UPDATE_THREADS");
        // The single thread-count key fixes minimum and maximum to the same value, at least 1.
        // Without it, the minimum defaults to 1 and is at least 0. The maximum defaults to 3 and
        // is raised to at least the minimum.
        minUpdateThreads = Math.max(minUpdateThreads, 1);
        maxUpdateThreads = minUpdateThreads;
      }
      catch (ConfigMissingItemException e)
      {
        minUpdateThreads = configFile.getInteger("!VTI_CFGSECT_LOCAL_DATABASE", "!VTI_CFGKEY_MINIMUM_NUMBER_UPDATE_THREADS", 1);
        minUpdateThreads = Math.max(minUpdateThreads, 0);
        maxUpdateThreads = configFile.getInteger("!VTI_CFGSECT_LOCAL_DATABASE", "!VTI_CFGKEY_MAXIMUM_NUMBER_UPDATE_THREADS", 3);
        maxUpdateThreads = Math.max(maxUpdateThreads, minUpdateThreads);
      }
      try
      {
        maintainHostConnectivity = configFile.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL", "!VTI_CFGSECT_LOCAL_DATABASE",
            "!VTI_CFGKEY_MAINTAIN_HOST_CONNECTIVITY");
      }
      catch (ConfigMissingItemException e)
      {
        maintainHostConnectivity = configFile.getBoolean("!VTI_CFGSECT_LOCAL_DATABASE", "!VTI_CFGKEY_KEEP_HOST_CONNECTIONS", true);
      }
      // Default retry interval is one hour (3600 seconds).
      errorRetryInterval = configFile.getInteger("!VTI_CFGSECT_LOCAL_DATABASE", "!VTI_CFGKEY_ERROR_RETRY_INTERVAL", 60 * 60);

      transferBufferSize = configFile.getInteger("!VTI_CFGSECT_LOCAL_DATABASE", "!VTI_CFGKEY_TRANSFER_BUFFER_SIZE", 0);
    }
    catch (ConfigException e)
    {
      // Any configuration error ends the server through the log.
      Log.abort(e.getMessage());
    }

    // Count the number of interfaces that support LDB functionality.
    clientInterfaces = VtiHostInterface.getClientInterfaces();
    while (clientInterfaces.hasMoreElements())
    {
      clientInterface = (VtiHostClientInterface) clientInterfaces.nextElement();
      // The same functionality flag (8) gates table selection in processOnce. With a count of
      // zero, runThread never enters process.
      if (clientInterface.supportsFunctionality(8))
        supportedInterfaceCount++;
    }
  }

  /**
   * Get Scheduled Manual Requests. Retrieves an enumeration containing the
   * scheduled manual local database requests that await processing.
   * 
   * @return Enumeration Object
   */
  public static final Enumeration getScheduledManualRequests()
  {
    return scheduledRequests.elements();
  }

  /**
   * Get Tables. Retrieves an enumeration containing the local database table
   * objects maintained by the local database manager.
   * 
   * @return Enumeration Object
   */
  public static final Enumeration getTables()
  {
    return tables.elements();
  }

  /**
   * Manage the number of thread that are in use. This method is called from the
   * process once method. It maintains internal counters for statistics
   * analysis and removes update threads as needed.
   */
  private static final void manageUpdateThreads()
  {
    int i;
    long nowTime;

    // Remove update threads that have died.
    i = updaters.length;
    while (i-- > 0)
    {
      // Walks backwards because removeUpdateThread(int) shrinks the array. Lower indexes stay
      // valid after each removal.
      if (!updaters[i].isAlive())
      {
        Log.warn("!VTI_MSGFMT_LDB_UPDATER_DIED", updaters[i].getName());
        removeUpdateThread(i);
      }
    }

    // Reset the sample counters the first time through
    if (nextUpdaterCheckTime <= 0L)
    {
      // The first call only opens a 10-second sampling window and takes no samples.
      unavailableUpdaterSamples = 0;
      updaterSampleCount = 0;
      nextUpdaterCheckTime = System.currentTimeMillis() + 10 * 1000;
      return;
    }

    // Count the number of availability samples and the number of unavailable
    // samples.
    i = updaters.length;
    while (i-- > 0)
    {
      // One sample per updater per pass, so the count equals passes times updaters.
      updaterSampleCount++;
      if (!updaters[i].isAvailable())
        unavailableUpdaterSamples++;
    }

    // Determine whether the sampling period has elapsed and an update thread
    // may be removed.
    nowTime = System.currentTimeMillis();
    if (nowTime >= nextUpdaterCheckTime)
    {
      // Determine what the percentage of unavailable updaters is
      if (updaterSampleCount > 0)
      {
        int percentUnavailable;

        // Integer percentage, truncated. Example: 9 busy samples out of 40 gives 22, below 25, so
        // one available updater may be removed. At most one is removed per 10-second window.
        percentUnavailable = unavailableUpdaterSamples * 100 / updaterSampleCount;

        // Remove an updater if few updaters were busy and we have more
        // updaters than the minimum
        if ((updaters.length > minUpdateThreads) && (percentUnavailable < 25))
          removeUpdateThread();
      }

      // Reset the samples so that they can be taken
      unavailableUpdaterSamples = 0;
      updaterSampleCount = 0;
      // The window restarts from now, not from the previous check time.
      nextUpdaterCheckTime = System.currentTimeMillis() + 10 * 1000;
    }
  }

  /**
   * Remove an Update Thread. Removes an arbitrary available update thread from
   * the updaters array.
   */
  private static final void removeUpdateThread()
  {
    int i;

    // Remove the first updater thread found that is available
    for (i = 0; i < updaters.length; i++)
    {
      if (updaters[i].isAvailable())
      {
        Log.info("!VTI_MSGFMT_LDB_UPDATER_STOPPED", updaters[i].getName());
        removeUpdateThread(i);
        break;
      }
    }
  }

  /**
   * Get Local Database Error Retry Interval
   * 
   * @return Error Retry Interval, in seconds
   */
  public static final int getErrorRetryInterval()
  {
    return errorRetryInterval;
  }

  /**
   * Remove an Update Thread. Removes an existing update thread from the updater
   * array.
   * 
   * @param index
   *          Index of Updater to remove
   */
  private static final void removeUpdateThread(int index)
  {
    VtiLdbUpdater[] newUpdaters;
    int i;
    int j;
    VtiLdbUpdater updater;
    VtiLdbTable table;

    // Tell the updater to stop what its doing
    updater = updaters[index];
    // Halt first, then clear the table's task. The table then does not look busy with no updater,
    // and the repair pass in processOnce has nothing to fix.
    updater.halt();

    // Ensure that any task in progress for the updater is no longer marked as
    // in progress on the table.
    table = updater.getTable();
    if (table != null)
      table.setTaskInProgress(0);

    // Create a new updaters array and add all updaters other than the removed
    // element
    newUpdaters = new VtiLdbUpdater[updaters.length - 1];
    // Copies every updater except the one at index. The caller must pass a valid index into a
    // non-empty array.
    j = 0;
    for (i = 0; i < updaters.length; i++)
    {
      if (i == index)
        continue;
      newUpdaters[j++] = updaters[i];
    }
    updaters = newUpdaters;
  }

  /**
   * Get Table. Return the local database table descriptor associated with a
   * given host interface identification number and a table name.
   * 
   * @param hostInterfaceId
   *          Interface ID
   * @param tableName
   *          Table Name
   * @return Table Object (null if not found)
   */
  public static final VtiLdbTable getTable(int hostInterfaceId, String tableName)
  {
    StringBuffer keyBuffer;
    String key;

    // Find the table for this table name and host interface ID.
    keyBuffer = new StringBuffer();
    // The key must match the "id_name" form used by addTable. Returns null when no table is held
    // under that key.
    keyBuffer.append(hostInterfaceId);
    keyBuffer.append('_');
    keyBuffer.append(tableName);
    key = keyBuffer.toString();
    return (VtiLdbTable) tablesByKey.get(key);
  }
}
