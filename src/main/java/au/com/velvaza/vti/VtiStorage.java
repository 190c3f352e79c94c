package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.thread.EnhancedThread;

import java.util.Enumeration;

/**
 * <p>
 * Handles allocating and returning StorageHandler objects to threads
 * and shutting down and cleaning up StorageHandler objects on server
 * shutdown.
 * </p>
 */
public final class VtiStorage {

   /**
    * <p>
    * VtiStorage instance (used for locking).
    * </p>
    */
   private static VtiStorage instance = new VtiStorage();

   /**
    * <p>
    * The maximum number of handlers to allocate.
    * </p>
    *
    * <p>0 (zero) means unlimited.</p>
    */
   private static int maximumHandlers = 0;

   /**
    * <p>
    * The minimum number of storage handlers to keep allocated.
    * Inactive handlers are only closed while more than this
    * number are allocated.
    * </p>
    */
   private static int minimumHandlers = 0;
   
   /**
    * <p>
    * The time after which each storage handler expires through
    * inactivity.
    * </p>
    *
    * <p>
    * A value of -1 means never; this is set whenever a handler
    * is handed out to a thread.
    * </p>
    */
   private static long[] expiryTimes = new long[0];
   
   /**
    * <p>
    * The next time that it is possible to do processing.
    * </p>
    */
   private static long nextProcessTime = -1;
   
   /**
    * <p>
    * The timeout period in seconds for allocating storage handlers,
    * after which the server will give up.
    * </p>
    */
   private static int allocationTimeout = 0;
   
   /**
    * <p>
    * The inactivity timeout in seconds for storage handlers once they
    * have been released.
    * </p>
    */
   private static int inactivityTimeout = 0;
   
   /**
    * <p>
    * Allocated storage handlers.
    * </p>
    */
   private static StorageHandler[] handlers = new StorageHandler[0];

   /**
    * <p>
    * Owner threads of the storage handler objects.
    * </p>
    */
   private static Thread[] ownerThreads = new Thread[0];

   /**
    * <p>
    * Adds a new storage handler object.
    * </p>
    *
    * @param handler The StorageHandler to add.
    */
   private static final void addStorageHandler(StorageHandler handler) {
      // Grow the parallel arrays by one entry.
      int length = handlers.length;
      // handlers, ownerThreads and expiryTimes are parallel arrays that share indexes. The caller
      // must hold the instance lock, and all three arrays must be replaced together.
      StorageHandler[] newHandlers = new StorageHandler[length+1];
      Thread[] newOwnerThreads = new Thread[length+1];
      long[] newExpiryTimes = new long[length+1];

      for (int i = 0; i < length; i++) {
         newHandlers[i] = handlers[i];
         newOwnerThreads[i] = ownerThreads[i];
         newExpiryTimes[i] = expiryTimes[i];
      }

      newHandlers[length] = handler;
      newOwnerThreads[length] = Thread.currentThread();
      newExpiryTimes[length] = -1; // always current thread on creation
      // The new arrays are published only after they are fully filled.
      handlers = newHandlers;
      ownerThreads = newOwnerThreads;
      expiryTimes = newExpiryTimes;
   }
   
   /**
    * <p>
    * Causes the VtiStorage to perform routine administrative
    * actions, at most once per second.
    * </p>
    *
    * <p>
    * In particular, this performs two main functions:
    * </p>
    *
    * <ul>
    *
    * <li>
    * Checking for inactive or invalid storage handlers and closing
    * and removing those that have not been used for
    * the period of time equal to the "inactivity
    * timeout".
    * </li>
    *
    * <li>
    * Checking for finished threads which are still allocated
    * a storage handler, and deallocating their storage handler
    * if that is the case.
    * </li>
    *
    * </ul>
    */
   public static final void process() {
      // This check runs without the lock. The initial value -1 means the first call always
      // processes, and after that at most about once per second.
      if (nextProcessTime > 0 && System.currentTimeMillis() < nextProcessTime) {
         return;
      }

      synchronized (instance) {
         
         if (handlers.length > 0) {
            if (minimumHandlers <= 0 ||
               handlers.length > minimumHandlers) {
               // Close and remove all handlers that have expired
               // through inactivity or are no longer valid.
               for (int i = handlers.length-1; i >= 0; i--) {
                  // The loop runs from the end because removing index i only shifts entries that
                  // were already checked. An expiry of -1 means the handler is owned and never
                  // expires.
                  if (((minimumHandlers <= 0 || handlers.length > minimumHandlers) &&
                       expiryTimes[i] > 0 && System.currentTimeMillis() >= expiryTimes[i]) ||
                      (!handlers[i].isStillValid())) {
                     try {
                        // A failed close is ignored, and the handler is removed anyway.
                        handlers[i].close();
                     } catch (StorageException e) {
                        // Ignore.
                     }
                     removeStorageHandler(i);
                  }
               }
            }
            
            // Remove owner threads for handlers whose threads have
            // finished, so the handler can be assigned to another
            // thread.
            for (int i = 0; i < handlers.length; i++) {
               Thread thisThread = ownerThreads[i];
               // A thread that finished without releasing its handler loses ownership here.
               if (thisThread != null && !thisThread.isAlive()) {
                  ownerThreads[i] = null;
                  // Seconds are turned into milliseconds as a long to avoid int overflow. For
                  // example, 60 gives now + 60000.
                  expiryTimes[i] = System.currentTimeMillis() + (inactivityTimeout * 1000L);
               }
            }
         }
      }

      // Set outside the lock. Concurrent callers may both pass the check above, but they then run
      // one after another inside the lock.
      nextProcessTime = System.currentTimeMillis() + 1000;
   }
   
   /**
    * <p>
    * A method for checking a registered table in storage.
    * </p>
    *
    * @param handler The StorageHandler to use for
    *    checking the table.
    * @param tableName The name of the table to check.
    * @param allowLog Passed on to the storage handler's table check.
    * @exception StorageException If an error occurs.
    * @see StorageHandler#checkTable(StorageTable, boolean, boolean)
    */
   public static final void tableCheck(StorageHandler handler, String tableName, boolean allowLog)
   throws StorageException {
      // Only tables whose classes have been loaded are registered, so an unloaded class gives this
      // error.
      StorageTable table = StorageHandler.getTable(tableName);
      if (table == null) {
         throw new StorageException("!VTI_MSGFMT_STORAGE_TABLE_NOT_REGISTERED", tableName);
      }
      handler.checkTable(table, true, allowLog);
   }

   /**
    * <p>
    * Private constructor; the only instance is used for locking.
    * </p>
    */
   private VtiStorage() {
   }

   /**
    * <p>
    * Releases a storage handler obtained from getStorageHandler,
    * committing any open transaction first.
    * </p>
    *
    * @param storageHandler The StorageHandler to release; ignored
    *    if <code>null</code>.
    */
   public static final void releaseStorageHandler(StorageHandler storageHandler) {
      if (storageHandler != null) {
         // The commit happens before the handler is freed. A failed commit is logged and rolled
         // back, and the handler is still released.
         if (storageHandler.hasOpenTransaction()) {
            // Commit open transaction at release.
            try {
               storageHandler.commitTransaction();
            } catch(StorageException e) {
               Log.error("!VTI_MSGFMT_STORAGE_ERROR", e);
               try {
                  storageHandler.rollbackTransaction();
               } catch(StorageException e2) {
                  // Ignore.
               }
            }
         }

         synchronized (instance) {
            for (int i = 0; i < handlers.length; i++) {
               // Matching uses equals. A handler that is not in the list, for example one already
               // removed, is silently ignored.
               if (handlers[i].equals(storageHandler)) {
                  ownerThreads[i] = null;
                  // From now on the released handler can expire through inactivity in process().
                  expiryTimes[i] = System.currentTimeMillis() + (inactivityTimeout * 1000L);
                  break;
               }
            }
         }
      }
   }

   /**
    * <p>
    * Closes all allocated storage handlers.
    * </p>
    */
   public static final void finalise() {
      synchronized (instance) {
         for (int i = 0; i < handlers.length; i++) {
            try {
               // Only the first handler is closed with true. The others are closed with false.
               handlers[i].close(i == 0);
            } catch (StorageException e) {
               // Ignore.
            }
         }
      }
   }
   
   /**
    * <p>
    * Returns a storage handler. A thread that already owns a
    * storage handler gets the same one again; otherwise a free
    * handler is assigned, or a new one is created while the
    * maximum has not been reached.
    * </p>
    *
    * <p>
    * A VtiStorage "release" call must be made for any storage
    * handler that has been obtained here.
    * </p>
    *
    * @return A StorageHandler object.
    * @exception StorageException If an error occurs
    *    getting a StorageHandler object.
    */
   public static final StorageHandler getStorageHandler()
   throws StorageException {
      // A stopTime of 0 means there is no limit, and the loop waits until a handler is free or the
      // server finishes.
      long stopTime = 0;
      if (allocationTimeout > 0) {
         stopTime = System.currentTimeMillis() + (allocationTimeout * 1000L);
      }

      // Counts snooze cycles so that a waiting message is logged
      // once every ten cycles.
      int waitingCycles = 0;
      
      while (true) {
         synchronized (instance) {
            // Free or already-owned handlers are reused first. Invalid ones are removed during the
            // scan, which runs backwards so that removal does not skip entries.
            for (int i = handlers.length-1; i >= 0; i--) {
               if (ownerThreads[i] == null) {
                  if (handlers[i].isStillValid()) {
                     ownerThreads[i] = Thread.currentThread();
                     expiryTimes[i] = -1;
                     return handlers[i];
                  }
                  try {
                     handlers[i].close();
                  } catch (StorageException e) {
                     // Ignore.
                  }
                  removeStorageHandler(i);
               } else if (ownerThreads[i] == Thread.currentThread()) {
                  if (handlers[i].isStillValid()) {
                     expiryTimes[i] = -1; // no longer timing out
                     return handlers[i];
                  }
                  try {
                     handlers[i].close();
                  } catch (StorageException e) {
                     // Ignore.
                  }
                  removeStorageHandler(i);
               }
            }

            // A maximum of 0 or less means no limit. makeFromConfigFile runs under the lock, and
            // any exception it throws leaves this method.
            if (maximumHandlers <= 0 || handlers.length < maximumHandlers) {
               // A new storage handler is required.
               StorageHandler handler = StorageHandler.makeFromConfigFile(
                                                                          VtiServer.getConfigFile(),
                                                                          "!VTI_CFGSECT_GENERAL",
                                                                          "!VTI_CFGSECT_STORAGE"
                                                                         );
               addStorageHandler(handler);
               return handler;
            }
         }

         // The timeout is checked only after the lock is released. For example, 10 seconds of 100
         // ms sleeps is about 100 cycles.
         if (stopTime > 0 && System.currentTimeMillis() >= stopTime) {
            throw new StorageException("!VTI_MSGFMT_STORAGE_HANDLER_TIMEOUT");
         }

         // Waiting stops when the server shuts down, so no caller is left blocked at shutdown.
         if (VtiServer.finished()) {
            throw new StorageException("!VTI_MSGFMT_STORAGE_HANDLER_SHUTDOWN");
         }
         
         // Snooze in a non-busy-wait kind of way.
         if (++waitingCycles >= 10) {
            // With 100 ms sleeps, this logs about once per second while waiting.
            Log.info("!VTI_MSGFMT_STORAGE_HANDLER_WAITING");
            waitingCycles = 0;
         }
         // The thread sleeps outside the lock so other threads can release handlers in the
         // meantime.
         EnhancedThread.snoozeCurrentThread(100);
      }
   }

   /**
    * <p>
    * Initialises VTI Storage and the objects that are to be
    * stored by ensuring that they are all registered and
    * checked in VTI Storage.
    * </p>
    */
   public static final void initialise() {
      ConfigFile configFile = VtiServer.getConfigFile();

      // Read in some storage specific configuration file values.
      try {
         String storageType = configFile.getString("!VTI_CFGSECT_STORAGE",
                                                   "!ECSSDK_CFGKEY_STORAGE_TYPE",
                                                   null);
         String databaseTypeName = Resources.get("ECSSDK_CFGVAL_STORAGE_TYPE_DATABASE");
         String jdbcTypeName = Resources.get("ECSSDK_CFGVAL_STORAGE_TYPE_JDBC");
         if (storageType != null &&
             (storageType.equalsIgnoreCase(databaseTypeName) ||
              storageType.equalsIgnoreCase(jdbcTypeName))) {
            // Database and JDBC storage start with a pool of 3 to 10 handlers. Configuration
            // values below can override these defaults.
            minimumHandlers = 3; // by default
            maximumHandlers = 10; // by default
         } else {
            // No minimum and no maximum for other storage types.
            minimumHandlers = 0;
            maximumHandlers = 0;
         }
         allocationTimeout = 10; // by default
         inactivityTimeout = 60; // by default

         // Each setting falls back to the default chosen above when the key is missing.
         minimumHandlers = configFile.getInteger("!VTI_CFGSECT_STORAGE",
                                                 "!VTI_CFGKEY_MINIMUM_NUMBER_STORAGE_HANDLERS",
                                                 minimumHandlers);

         maximumHandlers = configFile.getInteger("!VTI_CFGSECT_STORAGE",
                                                 "!VTI_CFGKEY_MAXIMUM_NUMBER_STORAGE_HANDLERS",
                                                 maximumHandlers);

         allocationTimeout = configFile.getInteger("!VTI_CFGSECT_STORAGE",
                                                   "!VTI_CFGKEY_STORAGE_HANDLER_ALLOCATION_TIMEOUT",
                                                   allocationTimeout);

         inactivityTimeout = configFile.getInteger("!VTI_CFGSECT_STORAGE",
                                                   "!VTI_CFGKEY_STORAGE_HANDLER_INACTIVITY_TIMEOUT",
                                                   inactivityTimeout);
      } catch (ConfigSyntaxException e) {
         // Bad configuration syntax stops startup here.
         Log.abort(e.getMessage());
      }

      // Register all Storable classes by loading them, so that their
      // StorageTable objects are known to VTI Storage.
      String storableClasses[] = new String[] {
         "au.com.velvaza.vti.VtiStoredHostInterface",
         "au.com.velvaza.vti.VtiApplicationVersion",
         "au.com.velvaza.vti.VtiBinaryFile",
         "au.com.velvaza.vti.VtiBinaryFileXref",
         "au.com.velvaza.vti.VtiColor",
         "au.com.velvaza.vti.VtiColorXref",
         "au.com.velvaza.vti.VtiFunction",
         "au.com.velvaza.vti.VtiEvent",
         "au.com.velvaza.vti.VtiExitDefinition",
         "au.com.velvaza.vti.VtiFunctionKey",
         "au.com.velvaza.vti.VtiHeartbeatCommand",
         "au.com.velvaza.vti.VtiLdbIndex",
         "au.com.velvaza.vti.VtiLdbIndexField",
         "au.com.velvaza.vti.VtiLdbMap",
         "au.com.velvaza.vti.VtiLdbMapField",
         "au.com.velvaza.vti.VtiLdbTable",
         "au.com.velvaza.vti.VtiLdbTableField",
         "au.com.velvaza.vti.VtiLdbTableXref",
         "au.com.velvaza.vti.VtiScreenLine",
         "au.com.velvaza.vti.VtiScreenLineDefaultData",
         "au.com.velvaza.vti.VtiScreenTable",
         "au.com.velvaza.vti.VtiScreenTableColumn",
         "au.com.velvaza.vti.VtiSessionRequest",
         "au.com.velvaza.vti.VtiSessionRequestFunctionKey",
         "au.com.velvaza.vti.VtiSessionRequestObjectData",
         "au.com.velvaza.vti.VtiSessionRequestObjectHeader",
         "au.com.velvaza.vti.VtiSessionRequestScreenLine",
         "au.com.velvaza.vti.VtiSessionRequestScreenTable",
         "au.com.velvaza.vti.VtiSessionRequestScreenTableData",
         "au.com.velvaza.vti.VtiStyle",
         "au.com.velvaza.vti.VtiStyleXref",
         "au.com.velvaza.vti.VtiTransferHeader",
         "au.com.velvaza.vti.VtiTransferField",
         "au.com.velvaza.vti.VtiTransferData",
         "au.com.velvaza.vti.VtiLdbTableStoredKey",
         "au.com.velvaza.vti.VtiPackage",
         "au.com.velvaza.vti.VtiPackageBinaryFileXref",
         "au.com.velvaza.vti.VtiXmlRequest",
         "au.com.velvaza.vti.VtiXmlRequestDataBlock"
      };
      
      Throwable throwable = null;
      try {
         for (int i = 0; i < storableClasses.length; i++) {
            // Loading each class runs its static initialiser, which builds its StorageTable.
            Class.forName(storableClasses[i]);
         }
      } catch (ThreadDeath t) {
         // Always rethrow ThreadDeath.
         throw t;
      } catch (Throwable t) {
         // Only the first failure is kept, and the remaining classes are not loaded.
         throwable = t;
      }
      
      if (throwable != null) {
         Log.abort("!VTI_MSGFMT_STORAGE_CLASSES_ERROR", throwable);
      }

      try {
         // Check all registered tables.
         StorageHandler handler = getStorageHandler();
         // All registered tables are checked, including the ones registered by the classes loaded
         // above.
         Enumeration e = StorageHandler.getTables();
         while (e.hasMoreElements()) {
            String tableName = ((StorageTable)e.nextElement()).getName();
            tableCheck(handler, tableName, false);
         }
         releaseStorageHandler(handler);
      } catch (StorageException e) {
         Log.abort("!VTI_MSGFMT_STORAGE_INIT_ERROR", e);
      }
   }

   /**
    * <p>
    * Removes the storage handler at the given index.
    * </p>
    *
    * @param removeIndex The index of the storage handler
    *    to remove.
    */
   private static final void removeStorageHandler(int removeIndex) {
      int length = handlers.length;
      // removeIndex must be a valid index, which means the arrays must not be empty. The caller
      // must hold the instance lock.
      StorageHandler[] newHandlers = new StorageHandler[length-1];
      Thread[] newOwnerThreads = new Thread[length-1];
      long[] newExpiryTimes = new long[length-1];
      int newIndex = 0;
      for (int i = 0; i < length; i++) {
         if (i != removeIndex) {
            newHandlers[newIndex] = handlers[i];
            newOwnerThreads[newIndex] = ownerThreads[i];
            newExpiryTimes[newIndex] = expiryTimes[i];
            newIndex++;
         }
      }
      handlers = newHandlers;
      ownerThreads = newOwnerThreads;
      expiryTimes = newExpiryTimes;
   }
   
   /**
    * <p>
    * Returns the threads that have allocated storage handlers.
    * </p>
    *
    * @return <i>-- as above --</i>
    */
   public static final Thread[] getOwnerThreads() {
      // The current array itself is returned. Free handlers have null entries, and later adds or
      // removals replace the array.
      return ownerThreads;
   }
}
