/*
 * Keeps an in-memory cache of application versions, their functions, LDB tables, styles, colors,
 * binary files and packages for each host client interface. The cache is seeded once from storage
 * and then kept in step with each host by a background daemon thread. runThread calls initialise,
 * which reads configuration, collects the interfaces and loads everything held in storage; process
 * then loops until the server finishes, polling each due interface and resynchronizing, saving and
 * cleaning up versions through fetchDataFromHost and fetchApplicationVersion. Per-version entries
 * live in a Hashtable and a sorted Vector that change only under stateLock, each carrying a
 * numeric status that moves from not checked, through loading and downloads, to available or
 * failed. Public static methods let other threads query statuses, get available versions, load
 * function data on demand within a bounded function cache, and ask for an immediate check of an
 * interface.
 */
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
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.storage.StorageSelectCriterion;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maintains the application cache for client-type host interfaces.
 */

final public class VtiApplicationCacheManager
extends EnhancedThread {
  /*---------------------------------------------------------------------------*/
  private static boolean              allApplicationsLoaded        = false;

  /*---------------------------------------------------------------------------*/
  private static Hashtable            applicationInfoByKey         = new Hashtable();
  /**
   * Holds the same VtiApplicationInfo objects as applicationInfoByKey, kept sorted by interface
   * id, then application number, then version number. The map gives lookup by the makeAppVerId key
   * and the list gives ordered enumeration. Both are changed only inside updateApplicationVersion
   * and removeApplicationVersion, under stateLock.
   */
  private static Vector               applicationInfoList          = new Vector();

  /*---------------------------------------------------------------------------*/
  private static boolean              binaryFileDataLoaded         = false;

  /*---------------------------------------------------------------------------*/
  private static int                  functionCacheSize            = 0;  // Max no of functions to cache

  /*---------------------------------------------------------------------------*/
  private static boolean              applicationListReady         = false;
  /**
   * Set together with applicationListReady after the polling loop finishes a full pass over the
   * interfaces, or at once when there are no interfaces to poll. hasLoadedAllApplications answers
   * false until it is set, whereas applicationListReady can already be true once storage or a
   * single interface has been read.
   */
  private static boolean              completeApplicationListLoaded= false;

  /*---------------------------------------------------------------------------*/
  private static VtiHostClientInterface [] hostClientInterfaces    = new VtiHostClientInterface [0];
  /**
   * Parallel to hostClientInterfaces and nextRefreshTimes: index i of each array belongs to the
   * same interface. Each handle holds that interface's open VtiHostInterfaceResource, or null
   * while it is not connected. All three arrays are grown together in initialise and never shrink.
   */
  private static ObjectHandle []      hostResourceHandles          = new ObjectHandle [0];

  /*---------------------------------------------------------------------------*/
  private static VtiApplicationCacheManager runningInstance        = null;

  /*---------------------------------------------------------------------------*/
  private static boolean              maintainHostConnectivity     = true;
  /**
   * When true, fetchApplicationVersion selects and saves each function's dependent data one
   * function at a time, and storageSaveApplication leaves that data out of its batch. When false,
   * the dependent data is gathered and saved with the version in one batch.
   */
  private static boolean              refreshByFunction            = false;
  /**
   * Seconds between timestamp checks of one interface, read in initialise with a default of 30.
   * process turns it into milliseconds, so 30 schedules the next check 30000 ms after a check
   * ends.
   */
  private static int                  refreshIntervalSeconds;

  /*---------------------------------------------------------------------------*/
  private static Object               stateLock                    = new Object();

  /*---------------------------------------------------------------------------*/
  private static long []              nextRefreshTimes             = new long [0];

  /*---------------------------------------------------------------------------*/
  /* Saves an application version together with its functions and cross       */
  /* references.                                                               */
  /*---------------------------------------------------------------------------*/

  private final void storageSaveApplication
                       (StorageHandler sh, VtiApplicationVersion applVer)
  throws StorageException {
    // Everything except the version row is collected into one vector and written by a single
    // storeMany call; the version row follows with its own store call. The vector holds the
    // functions, then the LDB table, style, color and binary file cross references, and each
    // function's exits, events, keys, maps and screen data only when refreshByFunction is false.
    // Arrays are walked from the last element down, so objects enter the batch in reverse order
    // within each group. The caller owns the transaction on sh, and any StorageException
    // propagates to it.
    Vector  wrkVector;

    wrkVector = new Vector();

    //-------------------------------------------------------------------------*/
    // Build list of objects to batch-store, and store dynamic function data   */
    // now if "whole application" refreshes are being performed.               */
    //-------------------------------------------------------------------------*/

    {{/*-- Function data ------------------------------------------------------*/
      VtiFunction []        functions;
      int                   functionIndex;

      functions = applVer.getFunctions();

      for (functionIndex = functions.length;
           functionIndex-- > 0;)
      {
        wrkVector.addElement(functions[functionIndex]);

        // In refresh-by-function mode each function's dependent data has already been stored in
        // its own transaction by fetchApplicationVersion, so only the function rows themselves are
        // added to this batch.
        if (!refreshByFunction) {
          storageFunctionDataLoad(functions[functionIndex], wrkVector);
        }
      }
    }}

    //-------------------------------------------------------------------------*/
    // Application-specific LDB table references.                              */
    //-------------------------------------------------------------------------*/

    {{/*-- LDB table cross reference information. -----------------------------*/
      VtiLdbTableXref []    ldbTableXrefs;
      int                   ldbTableXrefIndex;

      ldbTableXrefs = applVer.getLdbTableXrefs();

      for (ldbTableXrefIndex = ldbTableXrefs.length;
           ldbTableXrefIndex-- > 0;)
      {
        wrkVector.addElement(ldbTableXrefs[ldbTableXrefIndex]);
      }
    }}

    //-------------------------------------------------------------------------*/
    // Application-specific style references.                                  */
    //-------------------------------------------------------------------------*/

    {{/*-- Style cross reference information. ---------------------------------*/
      VtiStyleXref []       styleXrefs;
      int                   styleXrefIndex;

      styleXrefs = applVer.getStyleXrefs();

      for (styleXrefIndex = styleXrefs.length; styleXrefIndex-- > 0;)
      {
        wrkVector.addElement(styleXrefs[styleXrefIndex]);
      }
    }}

    //-------------------------------------------------------------------------*/
    // Application-specific color references.                                  */
    //-------------------------------------------------------------------------*/

    {{/*-- Color cross reference information. ----------------------------------*/
      VtiColorXref []       colorXrefs;
      int                   colorXrefIndex;

      colorXrefs = applVer.getColorXrefs();

      for (colorXrefIndex = colorXrefs.length;
           colorXrefIndex-- > 0;)
      {
        wrkVector.addElement(colorXrefs[colorXrefIndex]);
      }
    }}

    //-------------------------------------------------------------------------*/
    // Application-specific binary file references.                            */
    //-------------------------------------------------------------------------*/

    {{/*-- Binary file cross reference information. ---------------------------*/
      VtiBinaryFileXref []  binaryFileXrefs;
      int                   binaryFileXrefIndex;

      binaryFileXrefs = applVer.getBinaryFileXrefs();

      for (binaryFileXrefIndex = binaryFileXrefs.length;
           binaryFileXrefIndex-- > 0;)
      {
        wrkVector.addElement(binaryFileXrefs[binaryFileXrefIndex]);
      }
    }}

    //-------------------------------------------------------------------------*/
    // Now that we have all the data in our vector, grab it out in the form of */
    // an array and batch-store it.                                            */
    //-------------------------------------------------------------------------*/

    {{/*-- Store all objects (in a single batch). -----------------------------*/
      Storable [] objects =
        new Storable [wrkVector.size()];

      wrkVector.copyInto(objects);

      // The batch is stored before the version row, so the version is written last, after the
      // functions and cross references that belong to it.
      sh.storeMany(objects, true, true);
    }}

    //-------------------------------------------------------------------------*/
    // Finally, store the application version itself.                          */
    //-------------------------------------------------------------------------*/

    sh.store(applVer, true, true);
  }

  /*---------------------------------------------------------------------------*/
  /* Registers or updates the information held for an application version.    */
  /*---------------------------------------------------------------------------*/

  private static final void updateApplicationVersion
                       (int hostInterfaceId, int applicationNumber,
                        int versionNumber, int applicationStatus,
                        VtiApplicationVersion applicationVersion) {
    // Every change to the map and the sorted list happens under stateLock, so the cache thread and
    // callers of the public status methods on other threads cannot interleave an insertion with a
    // removal.
    synchronized (stateLock) {
      {
        VtiApplicationInfo applInfo;
        String             applVerId;

        applVerId = makeAppVerId(hostInterfaceId, applicationNumber,
                                                  versionNumber);

        applInfo = (VtiApplicationInfo)
          applicationInfoByKey.get(applVerId);

        // A key seen for the first time gets a new info entry with the given status. It goes into
        // the map and is then inserted into the list at its sorted position.
        if (applInfo == null) {
          int           insertIndex;
          applInfo = new VtiApplicationInfo
            (hostInterfaceId, applicationNumber,
             versionNumber, applicationStatus);

          applicationInfoByKey.put(applVerId, applInfo);

          // Keep the list sorted into interface, application and version order.
          for(insertIndex=0; insertIndex < applicationInfoList.size(); insertIndex++) {
             VtiApplicationInfo curAppl = (VtiApplicationInfo)
            	applicationInfoList.elementAt(insertIndex);

             // The loop stops at the first entry that sorts after the new key, comparing interface
             // id, then application number, then version number; entries that sort before it
             // advance insertIndex. For example, with (1,5,1) and (1,7,2) in the list, inserting
             // (1,7,1) passes the first entry on application 5 < 7 and stops at the second on
             // version 2 > 1, giving index 1. If no entry sorts after it, insertIndex ends at
             // size() and the entry is appended.
             int t1 = curAppl.getHostInterfaceId();
             if (t1 > hostInterfaceId) {
            	 break;
             } else if (t1 < hostInterfaceId) {
            	 continue;
             }

             t1 = curAppl.getApplicationNumber();
             if (t1 > applicationNumber) {
            	 break;
             } else if (t1 < applicationNumber) {
            	 continue;
             }

             t1 = curAppl.getVersionNumber();
             if (t1 > versionNumber) {
            	 break;
             } else if (t1 < versionNumber) {
            	 continue;
             }
          }

          applicationInfoList.insertElementAt(applInfo, insertIndex);
        }

        // A held version is only replaced by a non-null version, and the status changes together
        // with it. A call with a null version therefore sets the status only while no version is
        // held: registering with 1, or marking 2 or 7, leaves an already loaded version and its
        // status untouched, while any call that passes a version overwrites both.
        if (applInfo.getApplicationVersion() == null ||
            applicationVersion != null) {
          applInfo.setApplicationVersion(applicationVersion);
          applInfo.setApplicationStatus(applicationStatus);
        }
      }
    }
  }

  /*---------------------------------------------------------------------------*/
  /* Main processing loop of the thread.                                       */
  /*---------------------------------------------------------------------------*/

  private final void process() {
    // Runs until VtiServer reports the server finished. Each pass checks every interface whose
    // next check time is due, then marks the application list as ready and complete and sleeps one
    // second. Any Throwable other than ThreadDeath is logged and followed by another one-second
    // sleep, so one failing pass does not end the thread; ThreadDeath is rethrown so the thread
    // can still be stopped.
    while (!VtiServer.finished()) {
      Throwable   error;

      error = null;
      try {

        setThreadStatus("!VTI_THREAD_STATE_CHECKING_TIMESTAMPS");

        // While the heartbeat isn't beating no host is contacted. The pass is skipped after a
        // one-second sleep, and the list flags are not set on that pass because the continue jumps
        // past them.
        if (!VtiHeartbeat.isBeating()) {
          snooze(1000);
          continue;
        }

        //---------------------------------------------------------------------*/
        // Check each host interface whose next check time is due for          */
        // application and version timestamps.                                 */
        //---------------------------------------------------------------------*/

        for (int hostIndex = 0;
             hostIndex < hostClientInterfaces.length; hostIndex++) {
          VtiHostClientInterface hostInterface;
          long                   nextRefreshTime;

          hostInterface   = hostClientInterfaces[hostIndex];
          nextRefreshTime = nextRefreshTimes[hostIndex];

          // A time of zero or less means due at once: initialise stores -1, so every interface is
          // checked on the first pass, and checkApplications stores the current time, which is no
          // longer greater than the clock when read here. Any later time skips the interface until
          // it has passed.
          if (nextRefreshTime > 0 &&
              nextRefreshTime > System.currentTimeMillis()) {
            continue;
          }

          //-------------------------------------------------------------------*/
          // Obtain a connection to the host interface. This will be either an */
          // existing connection or a new one.                                 */
          //-------------------------------------------------------------------*/

          {{
            VtiHostInterfaceResource hostInterfaceResource;

            // The handle keeps the resource between passes. A connected host without a resource
            // gets a new connection stored in the handle; a host reported as disconnected has any
            // held resource released and the handle cleared. With no resource after this, the
            // interface is skipped for this pass and its next check time is left unchanged, so it
            // is tried again on the next pass.
            hostInterfaceResource = (VtiHostInterfaceResource)
              hostResourceHandles[hostIndex].get();

            if (hostInterface.isConnectedToHost()) {
              if (hostInterfaceResource == null) {
                hostInterfaceResource = hostInterface.connect();
                hostResourceHandles[hostIndex].set(hostInterfaceResource);
              }
            }
            else if (hostInterfaceResource != null) {
              hostInterfaceResource.release();
              hostInterfaceResource = null;
              hostResourceHandles[hostIndex].set(null);
            }

            if (hostInterfaceResource == null) {continue;}
          }}

          //-------------------------------------------------------------------*/
          // The following section of code will be run for any host interface  */
          // that is currently connected.                                      */
          //-------------------------------------------------------------------*/

          {{/*-- Get the list of timestamp information for applications. -----*/
            // fetchDataFromHost receives the handle rather than the resource and passes that same
            // handle on to the host calls for timestamps, definitions and function data.
            fetchDataFromHost(hostInterface, hostResourceHandles[hostIndex]);

            //-----------------------------------------------------------------*/
            // If the system has been configured not to maintain the link to    */
            // the host, we disconnect immediately. Otherwise, we leave the     */
            // connection open.                                                 */
            //-----------------------------------------------------------------*/

            if (!maintainHostConnectivity) {
              VtiHostInterfaceResource hostInterfaceResource;

              hostInterfaceResource = (VtiHostInterfaceResource)
                hostResourceHandles[hostIndex].get();

              if (hostInterfaceResource != null) {
                hostInterfaceResource.release();
                hostInterfaceResource = null;
                hostResourceHandles[hostIndex].set(hostInterfaceResource);
              }
            }

            //-----------------------------------------------------------------*/
            // If we haven't been woken for a resynchronization, recalculate   */
            // the next check time for the host interface.                      */
            //-----------------------------------------------------------------*/

            if (nextRefreshTimes[hostIndex] == nextRefreshTime) {
              nextRefreshTimes[hostIndex] =
                System.currentTimeMillis() + (refreshIntervalSeconds * 1000L);
            }
          }}
        }

        //---------------------------------------------------------------------*/
        // Sleep before checking again.                                        */
        //---------------------------------------------------------------------*/

        applicationListReady        = true;
        completeApplicationListLoaded = true;
        snooze(1000);
      }
      catch (ThreadDeath td) {
        throw td;
      }
      catch (Throwable t) {
        error = t;
      }

      // error is set only by the catch above, and the pause keeps a failure that repeats on each
      // pass from turning the loop into a busy loop.
      if (error != null) {
        Log.error("!VTI_MSGFMT_UNCAUGHT_EXCEPTION",
                  getName(), error);

        snooze(1000);
      }
    }
  }

  /*---------------------------------------------------------------------------*/
  /* Recalculates the status of an application that is waiting on downloads.  */
  /*---------------------------------------------------------------------------*/

  private static final void updateApplicationStatus(VtiApplicationInfo applInfo) {
    // Advances a status lazily when asked: getApplicationVersion, getApplicationStatus and
    // updateApplicationStatuses call it, so an application waiting on downloads moves on the next
    // time anyone asks after those downloads are done or attempted. The result is written back
    // through updateApplicationVersion together with the held version, so it always replaces the
    // stored status.
    VtiApplicationVersion applicationVersion;
    VtiHostClientInterface hostInterface;
    int                    applicationNumber;
    int                    applicationStatus;
    int                    hostInterfaceId;
    int                    versionNumber;

    //-------------------------------------------------------------------------*/
    // Only applications waiting on LDB downloads (4) or binary file downloads */
    // (5) need to be checked.                                                 */
    //-------------------------------------------------------------------------*/

    applicationStatus = applInfo.getApplicationStatus();

    if (applicationStatus != 4 && applicationStatus != 5) {
      return;
    }

    applicationVersion = applInfo.getApplicationVersion();
    // Without a held version there are no cross references to inspect, so the status stays as it
    // is.
    if (applicationVersion == null) {return;}

    hostInterface      = applicationVersion.getHostInterface();

    hostInterfaceId    = hostInterface.getHostInterfaceId();
    applicationNumber  = applicationVersion.getApplicationNumber();
    versionNumber      = applicationVersion.getVersionNumber();

    //-----------------------------------------------------------------------*/
    // If the host interface isn't connected, stop waiting on downloads.     */
    //-----------------------------------------------------------------------*/

    if (VtiHeartbeat.isBeating() &&
        !hostInterface.isConnectedToHost()) {
      applicationStatus = 6;
    }

    else {
      // Status 4 first assumes the LDB downloads are done and moves to 5. It returns to 4 only if
      // the interface supports functionality 8 and some referenced table is known to VtiLdbManager
      // and is not flagged no-download, downloaded or already attempted. A referenced table that
      // the manager does not know is ignored.
      if (applicationStatus == 4) {
        applicationStatus = 5;

        if (hostInterface.supportsFunctionality(8))
        {
          VtiLdbTableXref [] ldbTableXrefs;
          ldbTableXrefs = applicationVersion.getLdbTableXrefs();

          for (int ldbTableXrefIndex = 0;
               ldbTableXrefIndex < ldbTableXrefs.length;
               ldbTableXrefIndex++) {
            VtiLdbTable ldbTable;

            ldbTable =
              VtiLdbManager.getTable(hostInterfaceId,
                                     ldbTableXrefs[ldbTableXrefIndex].
                                       getTableName());

            if (ldbTable == null) {continue;}
            if (ldbTable.getNoDownloadFlag()) {continue;}
            if (ldbTable.getDownloadedFlag()) {continue;}
            if (ldbTable.getDownloadAttemptedFlag()) {continue;}

            applicationStatus = 4;
            break;
          }
        }
      }

      //-----------------------------------------------------------------------*/
      // Check for all binary files.                                           */
      //-----------------------------------------------------------------------*/

      if (applicationStatus == 5) {
        applicationStatus = 6;

        if (hostInterface.supportsFunctionality(2))
        {
          VtiBinaryFileXref [] binaryFileXrefs;
          binaryFileXrefs = applicationVersion.getBinaryFileXrefs();

          for (int binaryFileXrefIndex = 0;
               binaryFileXrefIndex < binaryFileXrefs.length;
               binaryFileXrefIndex++) {
            VtiBinaryFile binaryFile;

            binaryFile = VtiBinaryFileManager.getBinaryFile
                           (hostInterfaceId,
                            binaryFileXrefs[binaryFileXrefIndex].getFileName());

            if (binaryFile == null) {continue;}
            if (binaryFile.getDownloadedFlag()) {continue;}
            if (binaryFile.getDownloadAttemptedFlag()) {continue;}

            applicationStatus = 5;
            break;
          }
        }
      }
    }

    updateApplicationVersion(hostInterfaceId, applicationNumber,
                             versionNumber, applicationStatus, applicationVersion);

    return;
  }

  /*---------------------------------------------------------------------------*/
  /* Loads the cached data from storage.                                       */
  /*---------------------------------------------------------------------------*/

  private final void fetchDataFromStorage() {
    // Called once from initialise before polling starts. It reads every stored table in full,
    // registers each stored version, attaches matching functions and cross references to each
    // version, loads LDB tables, binary files, packages, styles and colors into their managers,
    // and finally gives each version status 4 so that updateApplicationStatus can move it on as
    // downloads complete. Storage failures and rows whose host interface is missing or not a
    // client interface are reported through Log.abort.
    StorageHandler sh;

    //-------------------------------------------------------------------------*/
    // Fetch (and initialize) application and version information.            */
    //-------------------------------------------------------------------------*/

    Storable [] applicationVersions = new Storable[0];

    try {
      sh = VtiStorage.getStorageHandler();
      applicationVersions = sh.fetchAll("vti_appver");
      VtiStorage.releaseStorageHandler(sh);
    }
    catch (StorageException se) {
      Log.abort("!VTI_MSGFMT_STORAGE_ERROR", se);
    }

    // Each stored version is first registered with status 1 and no version object; the objects
    // themselves are attached later in this method, after their dependent data.
    for (int i = 0; i < applicationVersions.length; i++) {
      VtiApplicationVersion av =
        (VtiApplicationVersion)applicationVersions[i];

      updateApplicationVersion(av.getHostInterfaceId(),
                               av.getApplicationNumber(),
                               av.getVersionNumber(),
                               1, null);
    }

    //-------------------------------------------------------------------------*/
    // If any versions were stored, the application list is now available.    */
    //-------------------------------------------------------------------------*/

    if (applicationVersions.length > 0) {
      applicationListReady = true;
    }

    //-------------------------------------------------------------------------*/
    // Fetch all of the dependent data, which is then matched against each     */
    // application version to be loaded.                                       */
    //-------------------------------------------------------------------------*/

    Storable [] functions           = new Storable[] {};
    Storable [] ldbTables           = new Storable[] {};
    Storable [] ldbTableFields      = new Storable[] {};
    Storable [] ldbTableXrefs       = new Storable[] {};
    Storable [] styles              = new Storable[] {};
    Storable [] styleXrefs          = new Storable[] {};
    Storable [] colors              = new Storable[] {};
    Storable [] colorXrefs          = new Storable[] {};
    Storable [] ldbIndexes          = new Storable[] {};
    Storable [] ldbIndexFields      = new Storable[] {};
    Storable [] binaryFiles         = new Storable[] {};
    Storable [] binaryFileXrefs     = new Storable[] {};
    Storable [] packages            = new Storable[] {};
    Storable [] packageBinaryFileXrefs= new Storable[] {};

    // Only the function rows are read here. Exits, events, function keys, screen data and LDB maps
    // are fetched per function by loadFunction when the function is first loaded.
    try {
      sh = VtiStorage.getStorageHandler();
      functions       = sh.fetchAll("vti_func");
      ldbTables       = sh.fetchAll("vti_ldbtbl");
      ldbTableFields  = sh.fetchAll("vti_ldbtblfld");
      ldbTableXrefs   = sh.fetchAll("vti_ldbtblxref");
      styles          = sh.fetchAll("vti_style");
      styleXrefs      = sh.fetchAll("vti_stylexref");
      colors          = sh.fetchAll("vti_color");
      colorXrefs      = sh.fetchAll("vti_colorxref");
      ldbIndexes      = sh.fetchAll("vti_ldbidx");
      ldbIndexFields  = sh.fetchAll("vti_ldbidxfld");
      binaryFiles     = sh.fetchAll("vti_bfile");
      binaryFileXrefs = sh.fetchAll("vti_bfilexref");
      packages        = sh.fetchAll("vti_pkg");
      packageBinaryFileXrefs = sh.fetchAll("vti_pkgbfilexref");
      VtiStorage.releaseStorageHandler(sh);
    }
    catch (StorageException se) {
      Log.abort("!VTI_MSGFMT_STORAGE_ERROR", se);
    }

    for (int applicationVersionIndex = 0;
         applicationVersionIndex < applicationVersions.length;
         applicationVersionIndex++) {
      VtiApplicationVersion     applicationVersion;

      applicationVersion =
        (VtiApplicationVersion)applicationVersions[applicationVersionIndex];

      {{/*-- Attach host interface to application version. -------------------*/
        int                     hostInterfaceId;
        int                     applicationNumber;
        int                     versionNumber;
        int                     refreshId;

        VtiHostInterface        hostInterface;

        hostInterfaceId   = applicationVersion.getHostInterfaceId();
        applicationNumber = applicationVersion.getApplicationNumber();
        versionNumber     = applicationVersion.getVersionNumber();
        // The refresh id ties dependent rows to one refresh of a version: only rows carrying the
        // same refresh id as the stored version row are attached below, so rows of another refresh
        // of the same version are ignored.
        refreshId         = applicationVersion.getRefreshId();

        hostInterface = VtiHostInterface.getInterfaceById(hostInterfaceId);
        // Each version must belong to an interface that is a VtiHostClientInterface, the type
        // setHostInterface takes.
        if (hostInterface == null || !(hostInterface instanceof VtiHostClientInterface)) {
          Log.abort("!VTI_MSGFMT_BAD_APPL_HOST_INTERFACE_ID",
                    Converter.integerToString(applicationNumber),
                    Converter.integerToString(versionNumber));
        }

        applicationVersion.
          setHostInterface((VtiHostClientInterface)hostInterface);

        Log.info("!VTI_MSGFMT_APPL_LOAD_START",
                 new String [] {
                   Converter.integerToString(applicationNumber),
                   Converter.integerToString(versionNumber),
                   hostInterface.getName()
                 });

        // Status 2 marks the version as being loaded. Because no version object is passed, it
        // takes effect only while none is held, which is the case after the registration above.
        updateApplicationVersion(hostInterfaceId, applicationNumber, versionNumber,
                                 2, null);

        //---------------------------------------------------------------------*/
        // Now load the individual data items for this application version. We */
        // start with Function information.                                    */
        //---------------------------------------------------------------------*/

        for (int functionIndex = 0;
             functionIndex < functions.length;
             functionIndex++) {
          VtiFunction function;

          function = (VtiFunction)functions[functionIndex];

          // A function belongs to this version only when host interface, application number,
          // version number and refresh id all match. The same four-way test is repeated for each
          // kind of cross reference below.
          if (function.getHostInterfaceId()   != hostInterfaceId) {continue;}
          if (function.getApplicationNumber() != applicationNumber) {continue;}
          if (function.getVersionNumber()     != versionNumber) {continue;}
          if (function.getRefreshId()         != refreshId) {continue;}

          applicationVersion.addFunction(function);
        }

        //-------------------------------------------------------------------*/
        // LDB table cross reference information.                            */
        //-------------------------------------------------------------------*/

        for (int ldbTableXrefIndex= 0;
             ldbTableXrefIndex < ldbTableXrefs.length;
             ldbTableXrefIndex++) {
          VtiLdbTableXref ldbTableXref;

          ldbTableXref = (VtiLdbTableXref)ldbTableXrefs[ldbTableXrefIndex];

          if (ldbTableXref.getHostInterfaceId()   != hostInterfaceId) {continue;}
          if (ldbTableXref.getApplicationNumber() != applicationNumber) {continue;}
          if (ldbTableXref.getVersionNumber()     != versionNumber) {continue;}
          if (ldbTableXref.getRefreshId()         != refreshId) {continue;}

          applicationVersion.addLdbTableXref(ldbTableXref);
        }

        //-------------------------------------------------------------------*/
        // Style cross reference information.                                */
        //-------------------------------------------------------------------*/

        for (int styleXrefIndex = 0;
             styleXrefIndex < styleXrefs.length;
             styleXrefIndex++) {
          VtiStyleXref  styleXref;

          styleXref = (VtiStyleXref)styleXrefs[styleXrefIndex];

          if (styleXref.getHostInterfaceId()   != hostInterfaceId) {continue;}
          if (styleXref.getApplicationNumber() != applicationNumber) {continue;}
          if (styleXref.getVersionNumber()     != versionNumber) {continue;}
          if (styleXref.getRefreshId()         != refreshId) {continue;}

          applicationVersion.addStyleXref(styleXref);
        }

        //-------------------------------------------------------------------*/
        // Color cross reference information.                                */
        //-------------------------------------------------------------------*/

        for (int colorXrefIndex = 0;
             colorXrefIndex < colorXrefs.length;
             colorXrefIndex++) {
          VtiColorXref  colorXref;

          colorXref = (VtiColorXref)colorXrefs[colorXrefIndex];

          if (colorXref.getHostInterfaceId()   != hostInterfaceId) {continue;}
          if (colorXref.getApplicationNumber() != applicationNumber) {continue;}
          if (colorXref.getVersionNumber()     != versionNumber) {continue;}
          if (colorXref.getRefreshId()         != refreshId) {continue;}

          applicationVersion.addColorXref(colorXref);
        }

        //-------------------------------------------------------------------*/
        // Binary file cross reference information.                          */
        //-------------------------------------------------------------------*/

        for (int binaryFileXrefIndex = 0;
             binaryFileXrefIndex < binaryFileXrefs.length;
             binaryFileXrefIndex++) {
          VtiBinaryFileXref  binaryFileXref;

          binaryFileXref =
            (VtiBinaryFileXref)binaryFileXrefs[binaryFileXrefIndex];

          if (binaryFileXref.getHostInterfaceId()   != hostInterfaceId) {continue;}
          if (binaryFileXref.getApplicationNumber() != applicationNumber) {continue;}
          if (binaryFileXref.getVersionNumber()     != versionNumber) {continue;}
          if (binaryFileXref.getRefreshId()         != refreshId) {continue;}

          applicationVersion.addBinaryFileXref(binaryFileXref);
        }

        //-------------------------------------------------------------------*/
        // Mark the application version as loaded; the LDB, binary file,     */
        // style and color data still follows.                               */
        //-------------------------------------------------------------------*/

        updateApplicationVersion(hostInterfaceId, applicationNumber, versionNumber,
                                 3, applicationVersion);

        Log.info("!VTI_MSGFMT_APPL_LOAD_FINISH",
                 new String [] {
                   Converter.integerToString(applicationNumber),
                   Converter.integerToString(versionNumber),
                   hostInterface.getName()
                 });
      }}
    }

    //-------------------------------------------------------------------------*/
    // Now we can load all of the LDBs.                                        */
    //-------------------------------------------------------------------------*/

    for (int ldbTableIndex = 0;
         ldbTableIndex < ldbTables.length;
         ldbTableIndex++) {
      {{/*-- Main loop for LDB table. --------------------------------------*/
        // Each stored table is attached to its client interface, given its fields, its indexes and
        // their index fields, registered as a row storage table, checked in storage and then
        // handed to VtiLdbManager.
        VtiLdbTable ldbTable;

        ldbTable = (VtiLdbTable)ldbTables[ldbTableIndex];

      //-----------------------------------------------------------------------*/
      // Attach appropriate host interface.                                    */
      //-----------------------------------------------------------------------*/

        int                   hostInterfaceId;
        String                tableName;

        VtiHostInterface      hostInterface;

        hostInterfaceId = ldbTable.getHostInterfaceId();
        tableName       = ldbTable.getName();

        hostInterface =
          VtiHostInterface.getInterfaceById(hostInterfaceId);

        if (hostInterface == null ||
            !(hostInterface instanceof VtiHostClientInterface)) {
          Log.abort("!VTI_MSGFMT_BAD_LDB_HOST_INTERFACE_ID", tableName);
        }

        ldbTable.setHostInterface((VtiHostClientInterface)hostInterface);

        Log.info("!VTI_MSGFMT_LDB_LOAD_START",
                 tableName, hostInterface.getName());

      //-----------------------------------------------------------------------*/
      // Load field and index data for this LDB.                               */
      //-----------------------------------------------------------------------*/

        for (int ldbTableFieldIndex = 0;
             ldbTableFieldIndex < ldbTableFields.length;
             ldbTableFieldIndex++) {
          VtiLdbTableField ldbTableField;

          ldbTableField =
            (VtiLdbTableField)ldbTableFields[ldbTableFieldIndex];

          if (ldbTableField.getHostInterfaceId() != hostInterfaceId) {continue;}
          // Fields are matched on host interface id and table name; the name comparison uses
          // equals and is case-sensitive.
          if (!ldbTableField.getTableName().equals(tableName)) {continue;}

          ldbTable.addField(ldbTableField);
        }

        for (int ldbIndexIndex = 0;
             ldbIndexIndex < ldbIndexes.length;
             ldbIndexIndex++) {
          VtiLdbIndex ldbIndex;

          ldbIndex = (VtiLdbIndex)ldbIndexes[ldbIndexIndex];
          if (ldbIndex.getHostInterfaceId() != hostInterfaceId) {continue;}
          if (!ldbIndex.getTableName().equals(tableName)) {continue;}

        //---------------------------------------------------------------------*/
        // If we get here, we have a candidate index.                          */
        //---------------------------------------------------------------------*/

          String indexId = ldbIndex.getIndexId();

          // Index fields must match host interface, table name and the current index's id, so
          // fields of other indexes on the same table are not attached to this one.
          for (int ldbIndexFieldIndex = 0;
               ldbIndexFieldIndex < ldbIndexFields.length;
               ldbIndexFieldIndex++) {
            VtiLdbIndexField        ldbIndexField;

            ldbIndexField =
              (VtiLdbIndexField)ldbIndexFields[ldbIndexFieldIndex];

            if (ldbIndexField.getHostInterfaceId() != hostInterfaceId) {continue;}
            if (!ldbIndexField.getTableName().equals(tableName)) {continue;}
            if (!ldbIndexField.getIndexId().equals(indexId)) {continue;}

            ldbIndex.addField(ldbIndexField);
          }

          ldbTable.addIndex(ldbIndex);
        }

      //-----------------------------------------------------------------------*/
      // Register this table as a row storage table.                           */
      //-----------------------------------------------------------------------*/

        StorageTable rowStorageTable;

        rowStorageTable = ldbTable.getRowStorageTable();
        StorageHandler.registerTable(rowStorageTable);

      //-----------------------------------------------------------------------*/
      // If this is a table that should be downloaded at start, we may have to */
      // unflag it as having been downloaded.                                  */
      //-----------------------------------------------------------------------*/

        if (ldbTable.getDownloadAtStartFlag()) {
          ldbTable.setDownloadedFlag(false);
        }

      //-----------------------------------------------------------------------*/
      // Perform check of table itself.                                        */
      //-----------------------------------------------------------------------*/

        try {
          // A storage handler is obtained and released for each table's check, and the table's
          // external data source flag is passed along with the row storage table name.
          sh = VtiStorage.getStorageHandler();
          VtiStorage.tableCheck
            (sh, rowStorageTable.getName(), ldbTable.getExternalDataSourceFlag());
          VtiStorage.releaseStorageHandler(sh);
        }
        catch (StorageException se) {
          Log.abort("!VTI_MSGFMT_LDB_ERROR_DURING_CHECK",
                    tableName, hostInterface.getName(), se);
        }

      //-----------------------------------------------------------------------*/
      // Add to the LDB manager.                                               */
      //-----------------------------------------------------------------------*/

        VtiLdbManager.addTable(ldbTable);

        Log.info("!VTI_MSGFMT_LDB_LOAD_FINISH",
                 tableName, hostInterface.getName());
      }}
    }

    //-------------------------------------------------------------------------*/
    // Next we load the binary files.                                          */
    //-------------------------------------------------------------------------*/

    for (int binaryFileIndex = 0;
         binaryFileIndex < binaryFiles.length;
         binaryFileIndex++) {
      // Binary files only need their client interface attached before VtiBinaryFileManager takes
      // them; their stored flags are kept as loaded.
      VtiBinaryFile binaryFile;
      VtiHostInterface hostInterface;

      binaryFile = (VtiBinaryFile)binaryFiles[binaryFileIndex];

      hostInterface =
        VtiHostInterface.getInterfaceById(binaryFile.getHostInterfaceId());

      if (hostInterface == null ||
          !(hostInterface instanceof VtiHostClientInterface)) {
        Log.abort("!VTI_MSGFMT_BAD_BINARY_HOST_INTERFACE_ID",
                  binaryFile.getFileName());
      }

      binaryFile.setHostInterface((VtiHostClientInterface)hostInterface);

      Log.info("!VTI_MSGFMT_BINARY_LOAD_START",
               binaryFile.getFileName(), hostInterface.getName());

      VtiBinaryFileManager.addBinaryFile(binaryFile);

      Log.info("!VTI_MSGFMT_BINARY_LOAD_FINISH",
               binaryFile.getFileName(), hostInterface.getName());

    }

    //-------------------------------------------------------------------------*/
    // Then load the packages.                                                 */
    //-------------------------------------------------------------------------*/

    for (int packageIndex = 0;
         packageIndex < packages.length;
         packageIndex++) {
      {{/*-- Processing for PACKAGE. ----------------------------------------*/
        // Each package gets its client interface and every package binary file cross reference
        // whose host interface id and package number both match, and is then added to
        // VtiBinaryFileManager.
        VtiPackage package1;

        package1 = (VtiPackage)packages[packageIndex];

        int                   hostInterfaceId;
        int                   packageNumber;

        VtiHostInterface      hostInterface;

        hostInterfaceId = package1.getHostInterfaceId();
        packageNumber   = package1.getPackageNumber();

        hostInterface =
          VtiHostInterface.getInterfaceById(hostInterfaceId);

        if (hostInterface == null ||
            !(hostInterface instanceof VtiHostClientInterface)) {
          Log.abort("!VTI_MSGFMT_BAD_PACKAGE_HOST_INTERFACE_ID",
                    package1.getPackageName());
        }

        package1.setHostInterface((VtiHostClientInterface)hostInterface);

      //---------------------------------------------------------------------*/
      // Gather package binary file cross reference information.             */
      //---------------------------------------------------------------------*/

        for (int packageBinaryFileXrefIndex = 0;
             packageBinaryFileXrefIndex < packageBinaryFileXrefs.length;
             packageBinaryFileXrefIndex++) {
          VtiPackageBinaryFileXref packageBinaryFileXref;

          packageBinaryFileXref =
            (VtiPackageBinaryFileXref)packageBinaryFileXrefs[packageBinaryFileXrefIndex];

          if (packageBinaryFileXref.getHostInterfaceId()  != hostInterfaceId) {
            continue;
          }

          if (packageBinaryFileXref.getPackageNumber() != packageNumber) {continue;}

          package1.addPackageBinaryFileXref(packageBinaryFileXref);
        }

      //---------------------------------------------------------------------*/
      // Save the package in the system-wide cache.                          */
      //---------------------------------------------------------------------*/

        VtiBinaryFileManager.addPackage(package1);
      }}
    }

    // Set only after both binary files and packages are in VtiBinaryFileManager, so
    // hasLoadedBinaryFileData reports true only once both are present. Nothing in this class
    // clears it again.
    binaryFileDataLoaded = true;

    //-------------------------------------------------------------------------*/
    // Now load STYLE and COLOR information.                                   */
    //-------------------------------------------------------------------------*/

    for (int styleIndex = 0;
         styleIndex < styles.length;
         styleIndex++) {
      VtiStyleAndColorManager.addStyle((VtiStyle)styles[styleIndex]);
    }

    for (int colorIndex = 0;
         colorIndex < colors.length;
         colorIndex++) {
      VtiStyleAndColorManager.addColor((VtiColor)colors[colorIndex]);
    }

    //-------------------------------------------------------------------------*/
    // Indicate that all data has been loaded for each application version.   */
    //-------------------------------------------------------------------------*/

    for (int applicationVersionIndex = 0;
         applicationVersionIndex < applicationVersions.length;
         applicationVersionIndex++) {
      VtiApplicationVersion applicationVersion;

      // Status 4 with the version object replaces the status 3 set earlier, and from here
      // updateApplicationStatus moves each version through 5 to 6 as its LDB and binary file
      // downloads are done or attempted.
      applicationVersion =
        (VtiApplicationVersion)applicationVersions[applicationVersionIndex];

      updateApplicationVersion
        (applicationVersion.getHostInterfaceId(),
         applicationVersion.getApplicationNumber(),
         applicationVersion.getVersionNumber(),
         4, applicationVersion);
    }
  }

  /*---------------------------------------------------------------------------*/

  public static final boolean hasCompleteApplicationList() {
    // Read without any locking; set by the polling thread after its first full pass.
    return completeApplicationListLoaded;
  }

  /*---------------------------------------------------------------------------*/

  public static final boolean hasLoadedBinaryFileData() {
    return binaryFileDataLoaded;
  }

  /*---------------------------------------------------------------------------*/
  /* Main run method, called from the base thread class.                       */
  /*---------------------------------------------------------------------------*/

  public final void runThread() {
    // runningInstance lets the static checkApplications wake this thread. It is set before
    // initialise and cleared on exit, so a request after the thread has ended only updates the
    // next check time.
    runningInstance = this;
    initialise();

    // With no interface that supports functionality 1 there is nothing to poll, so both list flags
    // are set at once and the thread ends right after loading storage.
    if (hostClientInterfaces.length > 0) {
      process();
      finalise();
    }
    else {
      applicationListReady        = true;
      completeApplicationListLoaded = true;
    }

    runningInstance = null;
  }

  /*---------------------------------------------------------------------------*/
  /* Gathers all of the dependent data of a function into the vector so that   */
  /* it can be batch-stored. Default screen line data is stored as separate    */
  /* objects; the screen line itself keeps at most the first 40 characters.    */
  /*---------------------------------------------------------------------------*/

  private final void storageFunctionDataLoad
                       (VtiFunction function, Vector ov) {
    {{/*-- Exit definitions. ---------------------------------------------*/
      // Appends to ov, in order, the function's exit definitions, its events each followed by
      // their LDB maps and each map's fields, its function keys, its function-level LDB maps with
      // their fields, its screen lines with any default data, and its screen tables with their
      // columns. Nothing is stored here; the caller stores the gathered vector.
      VtiExitDefinition []  exitDefinitions;
      int                   exitDefinitionIndex;

      exitDefinitions = function.getExitDefinitions();

      for (exitDefinitionIndex = exitDefinitions.length;
           exitDefinitionIndex-- > 0;)
      {
        ov.addElement(exitDefinitions[exitDefinitionIndex]);
      }
    }}

    {{/*-- Add events, together with the LDBMAP (and its field group) data   */
      /*-- attached to each event.                                          */

      VtiEvent []           events;
      int                   eventIndex;

      events = function.getEvents();

      for (eventIndex = events.length; eventIndex-- > 0;) {
        VtiEvent            event;
        VtiLdbMap []        eventLdbMaps;
        int                 eventLdbMapIndex;

        // Each event is added before its maps, and each map before its fields, so parents precede
        // children in the batch.
        event = events[eventIndex]; ov.addElement(event);
        eventLdbMaps = event.getLdbMaps();

        for (eventLdbMapIndex = eventLdbMaps.length;
             eventLdbMapIndex-- > 0;)
        {
          {{/*-- Copy LDBMAP and associated field data. ------------------------*/
            VtiLdbMap               eventLdbMap;
            VtiLdbMapField []       eventLdbMapFields;
            int                     eventLdbMapFieldIndex;

            eventLdbMap = eventLdbMaps[eventLdbMapIndex];
            ov.addElement(eventLdbMap);

            eventLdbMapFields = eventLdbMap.getFields();

            for (eventLdbMapFieldIndex = eventLdbMapFields.length;
                 eventLdbMapFieldIndex-- > 0;)
            {
              ov.addElement(eventLdbMapFields[eventLdbMapFieldIndex]);
            }

          }}
        }
      }
    }}

    //-------------------------------------------------------------------------*/
    // To this we add the function key events.                                 */
    //-------------------------------------------------------------------------*/

    {{ /*-- Function key definitions. -------------------------------------*/
      VtiFunctionKey []     functionKeyEvents;
      int                   functionKeyEventIndex;

      functionKeyEvents = function.getFunctionKeys();

      for (functionKeyEventIndex = functionKeyEvents.length;
           functionKeyEventIndex-- > 0;)
      {
        ov.addElement(functionKeyEvents[functionKeyEventIndex]);
      }
    }}

    //-------------------------------------------------------------------------*/
    // The FUNCTION-level LDBMAP and LDBMAPFLD data is loaded next.            */
    //-------------------------------------------------------------------------*/

    {{/*-- LDBMAP (and its fields) associated with the function. --------------*/
      VtiLdbMap []          ldbMaps;
      int                   ldbMapIndex;

      ldbMaps = function.getLdbMaps();

      for (ldbMapIndex = ldbMaps.length; ldbMapIndex-- > 0;) {
        {{/*-- Copy LDBMAP and associated fields. ----------------------------*/
          VtiLdbMap             ldbMap;
          VtiLdbMapField []     ldbMapFields;
          int                   ldbMapFieldIndex;

          ldbMap = ldbMaps[ldbMapIndex]; ov.addElement(ldbMap);
          ldbMapFields = ldbMap.getFields();

          for (ldbMapFieldIndex = ldbMapFields.length;
               ldbMapFieldIndex-- > 0;)
          {
            ov.addElement(ldbMapFields[ldbMapFieldIndex]);
          }

        }}
      }
    }}

    //-------------------------------------------------------------------------*/
    // Screen line and default data information is saved next.                 */
    //-------------------------------------------------------------------------*/

    {{/*-- Screen line information. --------------------------------------------*/
      VtiScreenLine []      screenLines;
      int                   screenLineIndex;

      screenLines = function.getScreenLines();

      for (screenLineIndex = screenLines.length;
           screenLineIndex-- > 0;)
      {
        VtiScreenLine       screenLine;

        screenLine = screenLines[screenLineIndex];

        // Only lines flagged as having default data produce a VtiScreenLineDefaultData row, keyed
        // by the line's host interface, application, version, function id, line, start column and
        // refresh id. loadFunction later puts this value back into the line by matching line and
        // start column.
        if (screenLine.getDefaultDataFlag()) {
          String  lineData;
          lineData = screenLine.getFieldValue();

          //---------------------------------------------------------------------*/
          // The full default data is stored separately; a line with longer     */
          // data is cloned and keeps only the first 40 characters.             */
          //---------------------------------------------------------------------*/

          ov.addElement
            (new VtiScreenLineDefaultData
              (screenLine.getHostInterfaceId(),
               screenLine.getApplicationNumber(),
               screenLine.getVersionNumber(),
               screenLine.getFunctionId(),
               screenLine.getLine(),
               screenLine.getStartColumn(),
               screenLine.getRefreshId(),
               lineData));

          // A value over 40 characters is truncated on a clone, so the stored screen line row
          // holds only the first 40 while the in-memory line keeps its full value. For example, a
          // 55-character value is stored in full in the default data row and as its first 40
          // characters in the screen line row; a 40-character value is stored unchanged in both.
          if (lineData.length() > 40) {
            screenLine = screenLine.makeClone();
            screenLine.setFieldValue(lineData.substring(0, 40));
          }
        }

        ov.addElement(screenLine);
      }
    }}

    //-------------------------------------------------------------------------*/
    // The same process is then performed for screen table data.               */
    //-------------------------------------------------------------------------*/

    {{ /*-- Screen table information. -----------------------------------------*/
      VtiScreenTable []     screenTables;
      int                   screenTableIndex;

      screenTables = function.getScreenTables();

      for (screenTableIndex = screenTables.length;
           screenTableIndex-- > 0;)
      {
        VtiScreenTable      screenTable;
        VtiScreenTableColumn
                      []    screenTableColumns;
        int                 screenTableColumnIndex;

        screenTable = screenTables[screenTableIndex];

        // Each screen table is added before its columns.
        ov.addElement(screenTable);

        screenTableColumns = screenTable.getColumns();

        for (screenTableColumnIndex = screenTableColumns.length;
             screenTableColumnIndex-- > 0;)
        {
          ov.addElement
            (screenTableColumns[screenTableColumnIndex]);
        }
      }
    }}
  }

  /*---------------------------------------------------------------------------*/
  public VtiApplicationCacheManager() {
    // Marked as a daemon thread, so a running cache manager does not keep the JVM alive on its
    // own.
    super("!VTI_THREAD_NAME_APPLICATION_CACHE_MANAGER");
    setDaemon(true);
  }

  /*---------------------------------------------------------------------------*/

  private final void finalise() {
    // Runs after process returns. Every handle still holding a resource has it released and
    // cleared, whether or not maintainHostConnectivity kept the connection open.
    setThreadStatus("!VTI_THREAD_STATE_FINALISING");

    //-------------------------------------------------------------------------*/
    // Ensure that all host interface resources we've created are actually     */
    // released.                                                               */
    //-------------------------------------------------------------------------*/

    for (int hostInterfaceResourceIndex = 0;
         hostInterfaceResourceIndex < hostResourceHandles.length;
         hostInterfaceResourceIndex++) {
      {{/*-- Release this resource if it's connected. ----------------------*/
        VtiHostInterfaceResource hostInterfaceResource;

        hostInterfaceResource = (VtiHostInterfaceResource)
          hostResourceHandles[hostInterfaceResourceIndex].get();

        if (hostInterfaceResource != null) {
          hostInterfaceResource.release();
          hostResourceHandles[hostInterfaceResourceIndex].set(null);
        }
      }}
    }
  }

  /*---------------------------------------------------------------------------*/

  public static final VtiApplicationVersion getApplicationVersion(int hostInterfaceId, int applicationNumber, int versionNumber)
  throws VtiApplicationNotLoadedException {
    // Returns a version only when it is at status 6. The status is first advanced with
    // updateApplicationStatus; any other status raises VtiApplicationNotLoadedException carrying
    // that status, an unknown key raises it with 0, and status 6 without a held version raises it
    // with 7. The map lookup relies on Hashtable's own method synchronization rather than
    // stateLock.
    VtiApplicationVersion applicationVersion;

    VtiApplicationInfo    applicationInfo;
    String                applicationVersionId;
    int                   applicationVersionStatus;

    applicationVersionId = makeAppVerId(hostInterfaceId, applicationNumber,
                                                              versionNumber);

    applicationInfo = (VtiApplicationInfo)
      applicationInfoByKey.get(applicationVersionId);

    //-------------------------------------------------------------------------*/
    // If the application doesn't exist, it hasn't even been updated yet, so   */
    // we throw an exception.                                                  */
    //-------------------------------------------------------------------------*/

    if (applicationInfo == null) {
      throw new VtiApplicationNotLoadedException(0);
    }

    //-------------------------------------------------------------------------*/
    // If the application version is available, return it.                     */
    //-------------------------------------------------------------------------*/

    updateApplicationStatus(applicationInfo);
    applicationVersionStatus = applicationInfo.getApplicationStatus();

    if (applicationVersionStatus != 6) {
      throw new VtiApplicationNotLoadedException
                    (applicationVersionStatus);
    }

    applicationVersion = applicationInfo.getApplicationVersion();

    if (applicationVersion == null) {
      throw new VtiApplicationNotLoadedException(7);
    }

    return applicationVersion;
  }

  /*---------------------------------------------------------------------------*/
  /* Ensures that a function has been loaded, using the latest cached version */
  /* of the application. If successful, the latest application version and    */
  /* function are written back into the handles.                              */
  /*---------------------------------------------------------------------------*/

  public static final boolean loadFunction
                                (ObjectHandle versionHandle,
                                 ObjectHandle functionHandle) {
    // The handles carry in a version and function the caller holds and carry out their current
    // replacements. Locking the passed-in version object serializes loads for callers holding the
    // same version, and fetchApplicationVersion holds the same lock on the cached version while it
    // saves a replacement. Only the ids of the passed objects are used, to look up the latest
    // cached version and the function with that id inside it.
    VtiApplicationVersion applicationInfo1;

    applicationInfo1 = (VtiApplicationVersion)versionHandle.get();
    VtiFunction function1 = (VtiFunction)functionHandle.get();

    synchronized (applicationInfo1) {
      {{/*-- Get latest application details. -----------------------------------*/
        int hostInterfaceId;
        int applicationNumber;
        int versionNumber;

        String functionId;

        hostInterfaceId   = applicationInfo1.getHostInterfaceId();
        applicationNumber = applicationInfo1.getApplicationNumber();
        versionNumber     = applicationInfo1.getVersionNumber();

        functionId        = function1.getFunctionId();

        //-------------------------------------------------------------------*/
        // Get the latest application version from the cache.               */
        //-------------------------------------------------------------------*/

        VtiApplicationInfo applicationInfo;

        applicationInfo = getApplicationInfo(hostInterfaceId, applicationNumber,
                                             versionNumber);

        // False is returned without touching either handle when the version is no longer
        // registered, holds no version object, or no longer has a function with this id.
        if (applicationInfo == null) {return false;}

        applicationInfo1 = applicationInfo.getApplicationVersion();
        if (applicationInfo1 == null) {return false;}

        //-------------------------------------------------------------------*/
        // Now get the latest version of the function definition from within   */
        // this application version. If it can't be found, then the application*/
        // must have been updated, and so our call cannot be satisfied.        */
        //-------------------------------------------------------------------*/

        VtiFunction function;

        function = VtiUtilities.getFunction
                     (applicationInfo1.getFunctions(), functionId);

        if (function == null) {
          return false;
        }

        //-------------------------------------------------------------------*/
        // Finally, perform the function load from the latest version of     */
        // this application.                                                  */
        //-------------------------------------------------------------------*/

        boolean success = loadFunction(applicationInfo1, function, false);
        function1 = function;

        versionHandle.set(applicationInfo1);
        functionHandle.set(function1);

        return success;
      }}
    }
  }

  /*---------------------------------------------------------------------------*/
  /* Loads the dependent data of a function from storage. Unless the function */
  /* is a clone being reloaded, other functions may first be unloaded to keep  */
  /* the function cache within its configured size.                            */
  /*---------------------------------------------------------------------------*/

  private static final boolean loadFunction
                                (VtiApplicationVersion applicationVersion,
                                 VtiFunction function, boolean cloned) {
    // A function already flagged as loaded is returned as is. Otherwise it gets its dependent rows
    // from storage, selected on function id, host interface, application, version and the
    // function's own refresh id, and is flagged loaded only after all of them are attached.
    if (function.getLoadedFlag()) {
      return true;
    }

    //-------------------------------------------------------------------------*/
    // Grab a copy of the core function keys to save re-calculation/typing.    */
    //-------------------------------------------------------------------------*/

    int hostInterfaceId   = applicationVersion.getHostInterfaceId();
    int applicationNumber = applicationVersion.getApplicationNumber();
    int versionNumber     = applicationVersion.getVersionNumber();
    String functionId       = function.getFunctionId();
    int refreshId         = function.getRefreshId();

    if (!cloned) {

      //-----------------------------------------------------------------------*/
      // We may need to flush functions to free up space in the function cache */
      // for this function.                                                    */
      //-----------------------------------------------------------------------*/

      if (functionCacheSize > 0) {
        VtiFunction [] functions = applicationVersion.getFunctions();

        //---------------------------------------------------------------------*/
        // Go around until we have unloaded all of the functions that we need  */
        // to free up space for this one.                                      */
        //---------------------------------------------------------------------*/

        for (;;) {
          VtiFunction unloadFunction = null; // The least recently used one
          int unloadFunctionIndex;
          int loadedFunctionCount;

          loadedFunctionCount = 0;
          unloadFunctionIndex = -1;

          //-------------------------------------------------------------------*/
          // Look for a function to unload.                                    */
          //-------------------------------------------------------------------*/

          for (int functionIndex = functions.length; functionIndex-- > 0;) {
            {{/*-- Process this cell of functions. --------------------------*/
              VtiFunction function2 = functions[functionIndex];

              // INIT is never unloaded.
              if (!function2.getLoadedFlag()
               || function2.getFunctionId().equals("INIT")) {
                continue;
              }

              // The loaded function with the smallest getLastUsed value is chosen. Because the
              // comparison is strict, a tie keeps the one met first, which is the one with the
              // higher array index.
              if (unloadFunction == null ||
                  unloadFunction.getLastUsed() >
                    function2.getLastUsed()) {
                unloadFunction      = function2;
                unloadFunctionIndex = functionIndex;
              }

              loadedFunctionCount++;
            }}
          }

          // Example with functionCacheSize 5: five loaded functions besides INIT give a count of
          // 5, so the least recently used is unloaded, and the next pass counts 4 and stops. A
          // count of at least 5 means at least one candidate was seen, so unloadFunction is never
          // null past this check.
          if (loadedFunctionCount < functionCacheSize) {break;}

          Log.trace(0, "!VTI_MSGFMT_UNLOADING_FUNCTION_FOR_APPL",
                    new String [] {unloadFunction.getFunctionId(),
                                   Converter.integerToString(applicationNumber),
                                   Converter.integerToString(versionNumber)});

          {{/*-- Replace the function with an unloaded clone. ------------------*/
            VtiFunction newFunction;

            // The array slot receives an unloaded clone instead of the evicted object being
            // unloaded, so the object that was in the array is not changed by this method.
            newFunction = unloadFunction.makeClone();
            newFunction.unload();

            functions[unloadFunctionIndex] = newFunction;
          }}
        }
      }

      Log.trace(0, "!VTI_MSGFMT_LOADING_FUNCTION_FOR_APPL",
                new String [] {functionId,
                               Converter.integerToString(applicationNumber),
                               Converter.integerToString(versionNumber)});
    }

    //-------------------------------------------------------------------------*/
    // We have to release all of these resources even if unsuccessful.         */
    //-------------------------------------------------------------------------*/

    StorageSelectCriterion [] criteria =
    {
      new StorageSelectCondition("functionId", 0, functionId),
      new StorageSelectCondition("hostInterfaceId", 0, Converter.integerToString(hostInterfaceId)),
      new StorageSelectCondition("applicationNumber", 0, Converter.integerToString(applicationNumber)),
      new StorageSelectCondition("versionNumber", 0, Converter.integerToString(versionNumber)),
      new StorageSelectCondition("refreshId", 0, Converter.integerToString(refreshId))
    };

    // The group combines all five conditions and is reused for every table below, including the
    // later screen default data fetch. Because the refresh id comes from the function, only rows
    // of the refresh that produced this function are read.
    StorageSelectConditionGroup ssc = new StorageSelectConditionGroup(criteria, true);

    Storable [] exitDefinitions = null;
    Storable [] events          = null;
    Storable [] functionKeys    = null;
    Storable [] screenLines     = null;
    Storable [] screenLineData  = null;
    Storable [] screenTables    = null;
    Storable [] screenTableCols = null;
    Storable [] ldbMaps         = null;
    Storable [] ldbMapFields    = null;
    StorageHandler sh     = null;

    try {
      // Eight tables are read with one handler. On a StorageException the handler is released if
      // still held, the error is logged and false is returned before anything is attached to the
      // function; setting sh to null after the release keeps the catch from releasing it a second
      // time.
      sh = VtiStorage.getStorageHandler();

      exitDefinitions = sh.fetchWhere("vti_exit", ssc);
      events          = sh.fetchWhere("vti_event", ssc);
      functionKeys    = sh.fetchWhere("vti_fkey", ssc);
      screenLines     = sh.fetchWhere("vti_sline", ssc);
      screenTables    = sh.fetchWhere("vti_stbl", ssc);
      screenTableCols = sh.fetchWhere("vti_stblcol", ssc);
      ldbMaps         = sh.fetchWhere("vti_ldbmap", ssc);
      ldbMapFields    = sh.fetchWhere("vti_ldbmapfld", ssc);

      VtiStorage.releaseStorageHandler(sh);
      sh = null;
    }
    catch (StorageException se) {
      if (sh != null) {
        VtiStorage.releaseStorageHandler(sh);
      }

      Log.error("!VTI_MSGFMT_FUNCTION_LOAD_ERROR_FOR_APPL",
                new String [] {functionId,
                               Converter.integerToString(applicationNumber),
                               Converter.integerToString(versionNumber)},
                se);

      return false;
    }

    //-------------------------------------------------------------------------*/
    // Now, build up the content of the function from the fetched data.        */
    //-------------------------------------------------------------------------*/

    {{/*-- Add exit definitions. ------------------------------------------------*/
      int exitDefinitionIndex;

      for (exitDefinitionIndex = exitDefinitions.length;
           exitDefinitionIndex-- > 0;)
      {
        function.addExitDefinition((VtiExitDefinition)
          exitDefinitions[exitDefinitionIndex]);
      }
    }}

    {{/*-- Add events. -----------------------------------------------------------*/
      int eventIndex;

      for (eventIndex = events.length; eventIndex-- > 0;) {
        VtiEvent event;
        String actionCode;

        event = (VtiEvent)events[eventIndex];
        actionCode = event.getActionCode();

        {{/*-- Fetch LDBMAP data that's associated with the event. ------------*/
          int                   ldbMapIndex;

          // Each event gets the LDB maps whose action code equals its own, with "[*]" maps left
          // for the function level below. For each matching map, the fields with the same action
          // code, LDB table name and process sequence are attached before the map is added to the
          // event.
          for (ldbMapIndex = ldbMaps.length; ldbMapIndex-- > 0;) {
            {{/*-- Fetch LDBMAP and field details. ------------------------------*/
              VtiLdbMap             ldbMap;
              int                   currentLdbMapFieldIndex;
              String                ldbTableName;
              int                   processSequence;

              ldbMap = (VtiLdbMap)ldbMaps[ldbMapIndex];

            //---------------------------------------------------------------------*/
            // LDBMAPs with the "[*]" action code are not attached to events.     */
            //---------------------------------------------------------------------*/
              if (!ldbMap.getActionCode().equals(actionCode)) {continue;}
              if (ldbMap.getActionCode().equals("[*]")) {continue;}

              ldbTableName            = ldbMap.getLdbTableName();
              processSequence         = ldbMap.getProcessSequence();

              for (currentLdbMapFieldIndex = ldbMapFields.length;
                   currentLdbMapFieldIndex-- > 0;)
              {
                {{
                  VtiLdbMapField     ldbMapField;

                  ldbMapField = (VtiLdbMapField)
                    ldbMapFields[currentLdbMapFieldIndex];

                  if (!ldbMapField.getActionCode().equals(actionCode)) {continue;}
                  if (!ldbMapField.getLdbTableName().equals(ldbTableName)) {continue;}
                  if (ldbMapField.getProcessSequence() != processSequence) {continue;}

                  ldbMap.addField(ldbMapField);
                }}
              }
            }}

            event.addLdbMap((VtiLdbMap)ldbMaps[ldbMapIndex]);
          }
        }}

        function.addEvent(event);
      }
    }}

    {{/*-- Add function key details. -------------------------------------------*/
      int functionKeyIndex;

      for (functionKeyIndex = functionKeys.length;
           functionKeyIndex-- > 0;)
      {
        function.addFunctionKey((VtiFunctionKey)functionKeys[functionKeyIndex]);
      }
    }}

    {{/*-- Add screen line details. --------------------------------------------*/
      int screenLineIndex;

      for (screenLineIndex = screenLines.length;
           screenLineIndex-- > 0;)
      {
        VtiScreenLine       screenLine;

        screenLine = (VtiScreenLine)screenLines[screenLineIndex];

        //---------------------------------------------------------------------*/
        // See if we are supposed to have data for this line.                  */
        //---------------------------------------------------------------------*/
        if (screenLine.getDefaultDataFlag()) {
          // Default data is read only when the first flagged line is met, and then once for the
          // whole function, so a function without flagged lines never queries vti_sdata. A failure
          // here returns false after exits, events and function keys have already been added, and
          // the loaded flag stays false.
          if (screenLineData == null) {
            StorageHandler sx = null;
            try {
              sx = VtiStorage.getStorageHandler();
              screenLineData = sx.fetchWhere("vti_sdata", ssc);
              VtiStorage.releaseStorageHandler(sx);
              sx = null;
            }
            catch (StorageException se) {
              if (sx != null) {
                VtiStorage.releaseStorageHandler(sx);
              }

              Log.error("!VTI_MSGFMT_FUNCTION_LOAD_ERROR_FOR_APPL",
                        new String [] {functionId,
                                       Converter.integerToString(applicationNumber),
                                       Converter.integerToString(versionNumber)},
                        se);

              return false;
            }
          }

          //-------------------------------------------------------------------*/
          // Now try to find the screen data for this line, and copy it into   */
          // the field if we find it.                                          */
          //-------------------------------------------------------------------*/

          {{
            int lineNumber;
            int startColumn;
            int lineDataIndex;

            lineNumber  = screenLine.getLine();
            startColumn = screenLine.getStartColumn();

            // The match uses only line number and start column, since the other keys are already
            // fixed by the selection group. Walking backwards, the first match found wins.
            for (lineDataIndex = screenLineData.length; lineDataIndex-- > 0;) {
              VtiScreenLineDefaultData detail;

              detail = (VtiScreenLineDefaultData)screenLineData[lineDataIndex];

              if (detail.getLine() == lineNumber &&
                  detail.getStartColumn() == startColumn)
              {
                screenLine.setFieldValue(detail.getData());
                break;
              }
            }
          }}
        }

        // This is the same object as screenLine, so any restored default value goes in with it.
        function.addScreenLine((VtiScreenLine)screenLines[screenLineIndex]);
      }
    }}

    {{/*-- Add screen table details. -------------------------------------------*/
      int screenTableIndex;

      for (screenTableIndex = screenTables.length;
           screenTableIndex-- > 0;)
      {
        {{/*-- Add screen table and columns. ----------------------------------*/
          VtiScreenTable      screenTable;
          String              tableId;
          int                 tableNumber;
          int                 screenTableColumnIndex;

          screenTable = (VtiScreenTable)screenTables[screenTableIndex];

          // Columns are matched to their table on table id and table number.
          tableId     = screenTable.getTableId();
          tableNumber = screenTable.getTableNumber();

          for (screenTableColumnIndex = screenTableCols.length;
               screenTableColumnIndex-- > 0;)
          {
            {{
              VtiScreenTableColumn    tableColumn;

              tableColumn =
                (VtiScreenTableColumn)screenTableCols[screenTableColumnIndex];

              if (!tableColumn.getTableId().equals(tableId)) {continue;}
              if (tableColumn.getTableNumber() != tableNumber) {continue;}

              screenTable.addColumn(tableColumn);
            }}
          }
        }}

        function.addScreenTable((VtiScreenTable)screenTables[screenTableIndex]);
      }
    }}

    {{/*-- Add function-level LDBMAP details. ----------------------------------*/

      int ldbMapIndex;

      for (ldbMapIndex = ldbMaps.length; ldbMapIndex-- > 0;)
      {
        {{/*-- Add LDBMAP and field details. ---------------------------------*/
          VtiLdbMap             ldbMap;
          int                   currentLdbMapFieldIndex;
          String                ldbTableName;
          int                   processSequence;
          String                actionCode;

          ldbMap      = (VtiLdbMap)ldbMaps[ldbMapIndex];
          // Function-level maps are handled after the screen lines have been added, because a map
          // whose action code names one of the function's screen lines is recognised through
          // function.getScreenLines().
          actionCode  = ldbMap.getActionCode();

          //-------------------------------------------------------------------*/
          // Only add LDBMAPs whose action code is "[*]", the function id, or  */
          // the name of one of the function's screen lines.                   */
          //-------------------------------------------------------------------*/

          if (!(actionCode.equals("[*]") ||
            actionCode.equals(functionId) ||
            VtiUtilities.getScreenLine(function.getScreenLines(), actionCode) !=
              null)) {continue;}

          ldbTableName            = ldbMap.getLdbTableName();
          processSequence         = ldbMap.getProcessSequence();

          for (currentLdbMapFieldIndex = ldbMapFields.length;
               currentLdbMapFieldIndex-- > 0;)
          {
            {{
              VtiLdbMapField     ldbMapField;

              ldbMapField = (VtiLdbMapField)
                ldbMapFields[currentLdbMapFieldIndex];

              // Field matching uses the same three keys as for event-level maps: action code, LDB
              // table name and process sequence.
              if (!ldbMapField.getActionCode().equals(actionCode)) {continue;}
              if (!ldbMapField.getLdbTableName().equals(ldbTableName)) {continue;}
              if (ldbMapField.getProcessSequence() != processSequence) {continue;}

              ldbMap.addField(ldbMapField);
            }}
          }

          function.addLdbMap(ldbMap);
        }}
      }
    }}

    //-------------------------------------------------------------------------*/
    // FINALLY, mark the function as loaded.                                   */
    //-------------------------------------------------------------------------*/

    function.setLoadedFlag(true);

    return true;
  }

  /*---------------------------------------------------------------------------*/
  /* This method is used to remove a version of an application's data from     */
  /* storage.                                                                  */
  /*---------------------------------------------------------------------------*/

  private final void storageDeleteApplication
                       (StorageHandler sh, int hostInterfaceId, int applicationNumber,
                        int versionNumber, int refreshId,
                        boolean excludeCurrentRefresh)
  throws StorageException {
    //-------------------------------------------------------------------------*/
    // Delete all data for this version.                                       */
    //-------------------------------------------------------------------------*/

    StorageSelectCriterion [] criteria =
    {
      new StorageSelectCondition("hostInterfaceId", 0, Converter.integerToString(hostInterfaceId)),
      new StorageSelectCondition("applicationNumber", 0, Converter.integerToString(applicationNumber)),
      new StorageSelectCondition("versionNumber", 0, Converter.integerToString(versionNumber))
    };

    // Deletes the version row and every version-specific table: functions and their dependent
    // data, screen default data and the LDB table, style, color and binary file cross references.
    // Shared definitions in vti_ldbtbl, vti_style, vti_color and vti_bfile are not touched. Every
    // delete uses the caller's handler and whatever transaction the caller began.
    StorageSelectConditionGroup ssc = new StorageSelectConditionGroup(criteria, true);

    //-------------------------------------------------------------------------*/
    // Restrict to the given refresh, or to every other refresh when the       */
    // current one is to be excluded.                                          */
    //-------------------------------------------------------------------------*/

    if (refreshId > 0) {
      // With refreshId 0 no refresh condition is added and every refresh of the version is
      // deleted, as fetchDataFromHost does for a version the host no longer lists. A positive id
      // with excludeCurrentRefresh false deletes only that refresh's rows; with true it deletes
      // every other refresh's rows, which fetchApplicationVersion uses to keep only the refresh it
      // has just saved.
      ssc.addCriterion(new StorageSelectCondition("refreshId", excludeCurrentRefresh ? 1 : 0, Converter.integerToString(refreshId)));
    }

    sh.deleteWhere("vti_appver", ssc);
    sh.deleteWhere("vti_func", ssc);
    sh.deleteWhere("vti_exit", ssc);
    sh.deleteWhere("vti_event", ssc);
    sh.deleteWhere("vti_fkey", ssc);
    sh.deleteWhere("vti_sline", ssc);
    sh.deleteWhere("vti_stbl", ssc);
    sh.deleteWhere("vti_stblcol", ssc);
    sh.deleteWhere("vti_ldbmap", ssc);
    sh.deleteWhere("vti_ldbmapfld", ssc);
    sh.deleteWhere("vti_ldbtblxref", ssc);
    sh.deleteWhere("vti_stylexref", ssc);
    sh.deleteWhere("vti_colorxref", ssc);
    sh.deleteWhere("vti_bfilexref", ssc);
    sh.deleteWhere("vti_sdata", ssc);
  }

  /*---------------------------------------------------------------------------*/

  public static final boolean hasApplicationList() {
    // Becomes true once storage held at least one version, once any interface's timestamps have
    // been read, or after a full polling pass, and is never set back to false.
    return applicationListReady;
  }

  /*---------------------------------------------------------------------------*/
  /* Returns information for all application versions; the host interface id */
  /* is not used.                                                              */
  /*---------------------------------------------------------------------------*/

  public static final Enumeration getApplicationInfo(int hostInterfaceId) {
    // The enumeration is taken over the live sorted list without stateLock and covers entries of
    // every interface.
    return applicationInfoList.elements();
  }

  /*---------------------------------------------------------------------------*/

  public static final VtiApplicationInfo getApplicationInfo(int hostInterfaceId, int applicationNumber, int versionNumber) {
    String               applVerId;

    // Looks up by the same key that updateApplicationVersion stores under. It returns null for an
    // unregistered version and, unlike getApplicationStatus, does not advance the status first.
    applVerId = makeAppVerId(hostInterfaceId, applicationNumber, versionNumber);

    return (VtiApplicationInfo) applicationInfoByKey.get(applVerId);
  }

  /*---------------------------------------------------------------------------*/

  private final void storageSaveTable
                       (StorageHandler sh, VtiLdbTable table)
  throws StorageException {
    // Mirrors storageDeleteTable: the table's fields, its indexes and each index's fields are
    // batch-stored together, then the table row itself. The caller in this file deletes the
    // previous definition with storageDeleteTable first, in the same transaction.
    Vector              ov;

    //-------------------------------------------------------------------------*/
    // Build list of objects to batch-store.                                   */
    //-------------------------------------------------------------------------*/

    ov = new Vector();

    {{/*-- Fields. -------------------------------------------------------------*/
      VtiLdbTableField [] fields;
      int                 fieldIndex;

      fields = table.getFields();
      for (fieldIndex = fields.length; fieldIndex-- > 0;) {
        ov.addElement(fields[fieldIndex]);
      }
    }}

    {{/*-- Indexes. ------------------------------------------------------------*/
      VtiLdbIndex []      indexes;
      int                 indexIndex;

      indexes = table.getIndices();
      for (indexIndex = indexes.length; indexIndex-- > 0;) {
        VtiLdbIndex       index;

        index = indexes[indexIndex];
        ov.addElement(index);

        {{/*-- Fields at index level. --------------------------------------------*/
          VtiLdbIndexField [] indexFields;
          int                 indexFieldIndex;

          indexFields = index.getFields();
          for (indexFieldIndex = indexFields.length;
               indexFieldIndex-- > 0;)
          {
            ov.addElement(indexFields[indexFieldIndex]);
          }
        }}
      }
    }}

    //-------------------------------------------------------------------------*/
    // Now that we have all the data in our vector, grab it out in the form of */
    // an array and batch-store it.                                            */
    //-------------------------------------------------------------------------*/

    {{/*-- Store all objects (in a single batch). -----------------------------*/
      Storable [] objects =
        new Storable [ov.size()];

      ov.copyInto(objects);

      sh.storeMany(objects, true, true);
    }}

    //-------------------------------------------------------------------------*/
    // Finally, save the table itself.                                         */
    //-------------------------------------------------------------------------*/

    sh.store(table, true, true);
  }

  /*---------------------------------------------------------------------------*/
  /* This method is used to create a consistent application-version identifier */
  /* for hashing purposes.                                                     */
  /*---------------------------------------------------------------------------*/

  private static final String makeAppVerId(int hostInterfaceId, int applicationNumber, int versionNumber) {
    StringBuffer wrkString;

    // The underscores keep keys distinct: interface 1, application 23, version 4 gives "1_23_4",
    // which cannot collide with interface 12, application 3, version 4, which gives "12_3_4".
    wrkString = new StringBuffer();

    wrkString.append(hostInterfaceId);
    wrkString.append('_');
    wrkString.append(applicationNumber);
    wrkString.append('_');
    wrkString.append(versionNumber);

    return wrkString.toString();
  }

  /*---------------------------------------------------------------------------*/
  /* Returns the latest known status of the specified application.             */
  /*---------------------------------------------------------------------------*/

  public static final int getApplicationStatus(int hostInterfaceId, int applicationNumber, int versionNumber) {
    // Returns 0 for an unregistered version; otherwise the status after updateApplicationStatus
    // has advanced it, so a waiting version can be seen moving to 5 or 6 through this call alone.
    String    applicationIdentifier;
    VtiApplicationInfo applicationInfo;

    applicationIdentifier = makeAppVerId(hostInterfaceId,
                                               applicationNumber, versionNumber);

    applicationInfo = (VtiApplicationInfo)
      applicationInfoByKey.get(applicationIdentifier);

    if (applicationInfo == null) {
      return 0;
    }

    updateApplicationStatus(applicationInfo);

    return applicationInfo.getApplicationStatus();
  }

  /*---------------------------------------------------------------------------*/
  /* Synchronizes the specified application version with the host and saves   */
  /* it, together with its LDBs, styles, colors and binary files.             */
  /*---------------------------------------------------------------------------*/

  private final boolean fetchApplicationVersion
                          (VtiHostClientInterface hostInterface,
                           ObjectHandle definitionsHandle,
                           int applicationNumber, int versionNumber) {
    // Synchronizes one version with the host in stages: read the cached version and pick a new
    // refresh id, select definitions from the host, drop LDB tables without key fields, clear rows
    // already under the new refresh id, optionally select and save each function, then save
    // everything in one transaction while locked on the cached version, bring LDB storage and
    // indexes up to date, update the managers and set the new status. Every failure is logged and
    // returns false, and the caller then passes status 7.
    int                   hostInterfaceId;
    String                hostInterfaceName;

    // Application and version numbers are shown zero-padded to three characters, so application 7,
    // version 12 appears as "007" and "012".
    setThreadStatus
      ("!VTI_THREAD_STATE_SYNCHRONIZING",
       StringUtil.stringPad
         (Converter.integerToString(applicationNumber), 3, '0'),
       StringUtil.stringPad
         (Converter.integerToString(versionNumber), 3, '0'));

    hostInterfaceId   = hostInterface.getHostInterfaceId();
    hostInterfaceName = hostInterface.getName();

    Log.info("!VTI_MSGFMT_APPL_SYNCH_START",
             new String [] {Converter.integerToString(applicationNumber),
                            Converter.integerToString(versionNumber),
                            hostInterfaceName});

    //-------------------------------------------------------------------------*/
    // Flag the application as being synchronized.                             */
    //-------------------------------------------------------------------------*/

    updateApplicationVersion(hostInterfaceId, applicationNumber, versionNumber,
                             2, null);

    //-------------------------------------------------------------------------*/
    // See if we already have this version cached. We cache the version so that*/
    // we can detect which functions we need to resynchronize.                 */
    //-------------------------------------------------------------------------*/

    VtiApplicationVersion cachedVersion;

    cachedVersion = null;

    try {
      // getApplicationVersion returns only a version at status 6, so cachedVersion stays null when
      // none is held or the held one is not yet available; the exception merely signals that case.
      // Without a cached version every function is selected from the host and the refresh id
      // counts on from 0.
      cachedVersion = getApplicationVersion(hostInterfaceId,
                                            applicationNumber, versionNumber);
    }
    catch (VtiApplicationNotLoadedException anle) {
    }

    int currentRefreshId;

    currentRefreshId = 0;
    if (cachedVersion != null) {
      currentRefreshId = cachedVersion.getRefreshId();
    }

    //-------------------------------------------------------------------------*/
    // Select details of the application version from the host.                */
    //-------------------------------------------------------------------------*/

    int                   nextRefreshId;

    ObjectHandle version2Handle  = new ObjectHandle();
    ObjectHandle tablesHandle    = new ObjectHandle();
    ObjectHandle stylesHandle    = new ObjectHandle();
    ObjectHandle colorsHandle    = new ObjectHandle();
    ObjectHandle binaryFilesHandle = new ObjectHandle();

    VtiApplicationVersion applicationVersion;
    VtiLdbTable [] tables;
    VtiStyle [] styles;
    VtiColor [] colors;
    VtiBinaryFile [] binaryFiles;

    // Refresh ids cycle through 1 to 999: no cached version (0) gives 1, 41 gives 42, and 999
    // wraps to 1. The new id is passed to selectDefinitions and selectFunctionData, and the final
    // delete in the save transaction keeps only rows under it.
    nextRefreshId = (currentRefreshId % 999) + 1;

    try {
      // definitionsHandle is the interface's resource handle from process. Each of the three host
      // exception types is logged and ends the method with false; an unavailable host also has its
      // heartbeat checked.
      hostInterface.selectDefinitions(definitionsHandle,
                                      applicationNumber, versionNumber,
                                      nextRefreshId,
                                      refreshByFunction,
                                      version2Handle, tablesHandle, stylesHandle, colorsHandle,
                                      binaryFilesHandle);
    }
    catch (VtiHostInterfaceProcessingException hpe) {
      Log.error("!VTI_MSGFMT_SELECT_DEF_PROC_ERROR",
                new String [] {Converter.integerToString(applicationNumber),
                               Converter.integerToString(versionNumber),
                               hostInterfaceName},
                hpe);

      return false;
    }
    catch (VtiHostInterfaceRfcException rfcexc) {
      int rfcCode;
      String rfcMessage;

      rfcCode    = rfcexc.getRfcReturnCode();
      rfcMessage = rfcexc.getRfcErrorMessage();

      Log.error("!VTI_MSGFMT_SELECT_DEF_RFC_ERROR",
                new String [] {SapRfcConstants.getRfcReturnCodeDescription(rfcCode),
                               Converter.integerToString(applicationNumber),
                               Converter.integerToString(versionNumber),
                               hostInterfaceName});

      if (rfcMessage != null) {
        Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", rfcMessage);
      }

      return false;
    }
    catch (VtiHostInterfaceUnavailableException hiue) {
      Log.error("!VTI_MSGFMT_SELECT_DEF_HOST_UNAVAIL",
                new String [] {Converter.integerToString(applicationNumber),
                               Converter.integerToString(versionNumber),
                               hostInterfaceName});

      VtiHeartbeat.checkHeartbeat(hostInterface, false);
      return false;
    }

    applicationVersion = (VtiApplicationVersion)version2Handle.get();
    tables       = (VtiLdbTable []) tablesHandle.get();
    styles       = (VtiStyle []) stylesHandle.get();
    colors       = (VtiColor []) colorsHandle.get();
    binaryFiles  = (VtiBinaryFile []) binaryFilesHandle.get();

    //-------------------------------------------------------------------------*/
    // Make sure that the application version was selected.                    */
    //-------------------------------------------------------------------------*/

    if (applicationVersion == null) {
      Log.error("!VTI_MSGFMT_NO_APP_VER_ERROR",
                new String [] {Converter.integerToString(applicationNumber),
                               Converter.integerToString(versionNumber),
                               hostInterfaceName});
      return false;
    }
    applicationVersion.setHostInterface(hostInterface);

    //-------------------------------------------------------------------------*/
    // Any LDB that doesn't have any fields defined as key fields is removed   */
    // from the received table list (but is reported).                         */
    //-------------------------------------------------------------------------*/

    for (int dataLoop = tables.length - 1; dataLoop >= 0; dataLoop--) {
      // Every received table gets the interface attached. Tables are walked from the end so that
      // squeezing one out shifts only entries already checked: with [A, B, C] and B lacking key
      // fields, C is checked at index 2, B is removed at index 1 leaving [A, C], and A is checked
      // at index 0.
      VtiLdbTable curTable;

      curTable = tables[dataLoop];

      //-----------------------------------------------------------------------*/
      // Attach host interface to the LDB table.                               */
      //-----------------------------------------------------------------------*/

      curTable.setHostInterface(hostInterface);

      //-----------------------------------------------------------------------*/
      // Skip table if it has key fields - if not, report.                     */
      //-----------------------------------------------------------------------*/

      if (curTable.getKeyFields().length != 0) {continue;}

      //-----------------------------------------------------------------------*/
      // Report missing key fields, and squash table.                          */
      //-----------------------------------------------------------------------*/

      {{
        VtiLdbTable [] newTableList;
        String        tableName;

        tableName = curTable.getName();
        Log.error("!VTI_MSGFMT_NO_KEY_FIELDS_1",
                  tableName, hostInterfaceName);
        Log.error("!VTI_MSGFMT_NO_KEY_FIELDS_2");
        Log.error("!VTI_MSGFMT_NO_KEY_FIELDS_3",
                  tableName);

        newTableList = new VtiLdbTable
                         [tables.length - 1];

        // Copies every entry except the one at dataLoop into the array one shorter, keeping their
        // order.
        for (int dataLoop1 = 0, j1 = 0; dataLoop1 < tables.length;
             dataLoop1++) {
          if (dataLoop1 == dataLoop) {continue;}

          newTableList[j1++] = tables[dataLoop1];
        }

        tables = newTableList;
      }}
    }

    //-------------------------------------------------------------------------*/
    // Remove any stored data that already carries the new refresh id.         */
    //-------------------------------------------------------------------------*/

    {{
      StorageHandler sh = null;

      try {
        // Rows already carrying the new refresh id are removed before any new rows are written, so
        // that refresh ends up holding only what this run saves. No transaction is begun for this
        // delete.
        sh = VtiStorage.getStorageHandler();

        storageDeleteApplication
          (sh, hostInterfaceId, applicationNumber, versionNumber,
           nextRefreshId, false);

        VtiStorage.releaseStorageHandler(sh);
      }
      catch (Exception e) {
        if (sh != null) {
          VtiStorage.releaseStorageHandler(sh);
        }
        Log.error("!VTI_MSGFMT_APPL_DELETE_ERROR",
                  new String [] {Converter.integerToString(applicationNumber),
                                 Converter.integerToString(versionNumber),
                                 hostInterfaceName},
                  e);
        return false;
      }
    }}

    //-------------------------------------------------------------------------*/
    // When refreshing by function, select and save each function in sequence. */
    //-------------------------------------------------------------------------*/

    {{/*-- Select and save each of the functions. ------------------------------*/
      VtiFunction [] functions;
      int            functionIndex;

      // Only in refresh-by-function mode are functions processed here; otherwise their dependent
      // data is gathered and saved by storageSaveApplication in the main save transaction below.
      if (refreshByFunction) {
        functions = applicationVersion.getFunctions();

        for (functionIndex = 0; functionIndex < functions.length; functionIndex++) {
          {{/*-- Process this function. ------------------------------------------*/
            VtiFunction         function1;
            String              functionId;
            boolean             needSelect;

            function1  = functions[functionIndex];
            functionId = function1.getFunctionId();
            needSelect = true;

            if (cachedVersion != null) {
              {{/*-- See if this function exists in the cached version. ----------*/
                VtiFunction oldFunction;

                //-----------------------------------------------------------------------*/
                // An unchanged function takes its data from the cached version rather  */
                // than being selected from the host again.                              */
                //-----------------------------------------------------------------------*/

                oldFunction = VtiUtilities.getFunction
                  (cachedVersion.getFunctions(), functionId);

                // A function whose timestamp equals the cached one is not selected from the host.
                // Its data is loaded from storage into a clone of the cached function (cloned true
                // skips cache eviction), copied into the new function, and the clone is unloaded
                // again, leaving the cached function object as it was.
                if (oldFunction != null) {
                  {if (oldFunction.getTimeStamp().equals
                        (function1.getTimeStamp())) {
                    Log.info("!VTI_MSGFMT_APPL_SYNCH_FUNC_NO_CHANGE",
                             new String [] {functionId,
                                            Converter.integerToString(applicationNumber),
                                            Converter.integerToString(versionNumber),
                                            hostInterfaceName});
                    {{/*-- Make a copy of the old function and load our fields. ----*/
                      VtiFunction oldClonedFunction;

                      oldClonedFunction = oldFunction.makeClone();
                      // If stored data for an unchanged function cannot be loaded, the whole
                      // synchronization fails instead of falling back to selecting the function
                      // from the host.
                      if (!loadFunction
                             (cachedVersion, oldClonedFunction, true)) {

                        Log.error("!VTI_MSGFMT_FUNCTION_LOAD_ERROR",
                                  functionId);

                        return false;
                      }

                      function1.copyDependentData(oldClonedFunction);
                      function1.setLoadedFlag(true);
                      oldClonedFunction.unload();
                      needSelect = false;
                    }}
                  }}
                }
              }}
            }

            //-----------------------------------------------------------------*/
            // Otherwise select the function data from the host.               */
            //-----------------------------------------------------------------*/

            if (needSelect) {
              Log.info("!VTI_MSGFMT_APPL_SYNCH_FUNC_PROCESSING", new String [] {functionId, Converter.integerToString(applicationNumber),
                Converter.integerToString(versionNumber), hostInterfaceName});

              // Otherwise the function's data is selected from the host under the new refresh id;
              // each exception type is logged and ends the whole synchronization with false.
              try {
                hostInterface.selectFunctionData
                  (definitionsHandle, applicationVersion, function1, nextRefreshId);
              }
              catch (VtiHostInterfaceProcessingException hpe) {
                Log.error("!VTI_MSGFMT_SELECT_FUNC_PROC_ERROR",
                          new String [] {functionId, Converter.integerToString(applicationNumber),
                          Converter.integerToString(versionNumber), hostInterfaceName}, hpe);

                return false;
              }
              catch (VtiHostInterfaceRfcException rfcexc) {
                int rfcCode;
                String rfcMessage;

                rfcCode    = rfcexc.getRfcReturnCode();
                rfcMessage = rfcexc.getRfcErrorMessage();

                Log.error("!VTI_MSGFMT_SELECT_FUNC_RFC_ERROR",
                  new String [] {SapRfcConstants.getRfcReturnCodeDescription(rfcCode), functionId,
                  Converter.integerToString(applicationNumber), Converter.integerToString(versionNumber), hostInterfaceName});

                if (rfcMessage != null) {
                  Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", rfcMessage);
                }

                return false;
              }
              catch (VtiHostInterfaceUnavailableException hiue) {
                Log.error("!VTI_MSGFMT_SELECT_FUNC_HOST_UNAVAIL",
                  new String [] {functionId, Converter.integerToString(applicationNumber),
                  Converter.integerToString(versionNumber), hostInterfaceName});

                VtiHeartbeat.checkHeartbeat(hostInterface, false);
                return false;
              }
            }

            {{/*-- Save this without waiting for the rest. --------------------*/
              // Each function is saved in its own transaction as soon as it is complete, whether
              // copied or selected. A failure rolls back only that transaction, so functions saved
              // before it remain in storage.
              StorageHandler sh = null;
              try {
                Vector v = new Vector();
                storageFunctionDataLoad(function1, v);
                Storable [] objectArray = new Storable [v.size()];
                v.copyInto(objectArray);

                sh = VtiStorage.getStorageHandler();
                sh.beginTransaction();
                sh.storeMany(objectArray, true, true);
                sh.commitTransaction();
                VtiStorage.releaseStorageHandler(sh);
              }
              catch (Exception e) {
                if (sh != null) {
                  try {sh.rollbackTransaction();}
                  catch (StorageException se) {}
                  VtiStorage.releaseStorageHandler(sh);
                }

                Log.error("!VTI_MSGFMT_APPL_FUNC_SAVE_ERROR",
                          new String [] {functionId, Converter.integerToString(applicationNumber),
                          Converter.integerToString(versionNumber), hostInterfaceName}, e);

                return false;
              }
            }}


            //-----------------------------------------------------------------*/
            // Keep the INIT function loaded and mark it as used; unload the   */
            // others again.                                                   */
            //-----------------------------------------------------------------*/
            if(functionId.equalsIgnoreCase("INIT")) {
              function1.setLastUsed();
            }
            else {
              function1.unload();
            }
          }}
        }
      }
    }}


    //-------------------------------------------------------------------------*/
    // Save the application version and each of the LDB tables, styles, colors */
    // and binary files, then update the cache, all while synchronized on the  */
    // cached (or new) application version.                                    */
    //-------------------------------------------------------------------------*/

    VtiApplicationVersion dataSourceVersion;

    // The save is locked on the cached version when there is one, the same object public
    // loadFunction locks for callers holding that version, so their loads wait until the
    // replacement is stored. Without a cached version the new version object serves as the lock.
    dataSourceVersion = cachedVersion;
    if (cachedVersion == null) {
      dataSourceVersion = applicationVersion;
    }

    {{/*-- Save any tables. ----------------------------------------------------*/
      StorageHandler sh = null;

      {
        VtiApplicationVersion _sync = dataSourceVersion;
        synchronized (_sync) {
          try {
            // One transaction covers the version with its functions and cross references, every
            // received LDB table definition, styles, colors, binary files and the delete of all
            // other refreshes of this version. Any exception rolls it all back and returns false.
            sh = VtiStorage.getStorageHandler();
            sh.beginTransaction();

            storageSaveApplication(sh, applicationVersion);

            for (int tableIndex = 0;
                 tableIndex < tables.length; tableIndex++) {
              VtiLdbTable newTable, oldTable;

              newTable =
                tables[tableIndex];

              oldTable =
                VtiLdbManager.getTable(hostInterfaceId, newTable.getName());

              // A table that already exists keeps its download and upload state. Its next refresh
              // time is recomputed, and unless the new table's refresh time flag is set, the
              // earlier of the old and recomputed times is kept: old 1000 and new 5000 gives 1000,
              // so a redefinition does not postpone a refresh that was due sooner. Upload times
              // follow the same rule with their own flags.
              if (oldTable != null) {
                // Carry over the download and refresh state of the existing table.
                newTable.setDownloadAttemptedFlag(oldTable.getDownloadAttemptedFlag());
                newTable.setDownloadedFlag(oldTable.getDownloadedFlag());
                newTable.setLastRefreshTime(oldTable.getLastRefreshTime());
                newTable.setLastUploadTime(oldTable.getLastUploadTime());
                newTable.setRefreshTimeStamp(oldTable.getRefreshTimeStamp());
                newTable.setUploadTimeStamp(oldTable.getUploadTimeStamp());

                if (!newTable.getNoRefreshFlag()) {
                  newTable.setNextRefreshTime();
                  if (!newTable.getRefreshTimeFlag()) {
                    newTable.setNextRefreshTime();
      	            newTable.setNextRefreshTime
                        (Math.min(oldTable.getNextRefreshTime(),
                                  newTable.getNextRefreshTime()));
                  }
                }
                if (!newTable.getNoUploadFlag()) {
                  newTable.setNextUploadTime();
                  if (!newTable.getUploadTimeFlag()) {
	                  newTable.setNextUploadTime
                      (Math.min(oldTable.getNextUploadTime(),
                                newTable.getNextUploadTime()));
                  }
                }
              }

              // The stored definition is replaced by deleting the old table, field, index and
              // index field rows before saving the new ones, so fields or indexes dropped from the
              // definition do not remain in storage.
              storageDeleteTable(sh, newTable);
              storageSaveTable(sh, newTable);
            }

            for (int j = 0; j < styles.length; j++) {
              sh.store(styles[j]);
            }

            for (int j = 0; j < colors.length; j++) {
              sh.store(colors[j]);
            }

            //-----------------------------------------------------------------*/
            // Binary files (if any) next.                                     */
            //-----------------------------------------------------------------*/

            for (int j = 0; j < binaryFiles.length; j++) {
              sh.store(binaryFiles[j]);
            }

            //-----------------------------------------------------------------*/
            // Now delete the data of all other refreshes of this version.     */
            //-----------------------------------------------------------------*/

            storageDeleteApplication
              (sh, hostInterfaceId, applicationNumber, versionNumber, nextRefreshId, true);

            // Deleting every other refresh inside the same transaction means a rollback leaves the
            // previous refresh in place, while a commit leaves only the refresh saved by this run.
            sh.commitTransaction();
          }
          catch (Exception e) {
            if (sh != null) {
              try {sh.rollbackTransaction();}
              catch (StorageException se) {}
              VtiStorage.releaseStorageHandler(sh);
            }

            Log.error("!VTI_MSGFMT_APPL_SAVE_ERROR",
                      new String [] {Converter.integerToString(applicationNumber),
                      Converter.integerToString(versionNumber), hostInterfaceName}, e);

            return false;
          }


          //-----------------------------------------------------------------------*/
          // Check and create the row storage tables.                              */
          //-----------------------------------------------------------------------*/

          for (int tableIndex = 0; tableIndex < tables.length; tableIndex++) {
            // After the commit, each received table's row storage is brought in line with its
            // definition on the same handler, which is released only after the last table. The old
            // table is taken from VtiLdbManager before the new one replaces it at the end of this
            // loop.
            VtiLdbTable curTable, oldTable;
            VtiLdbIndex [] newIndices, oldIndices;

            curTable =
              tables[tableIndex];

            oldTable =
              VtiLdbManager.getTable(hostInterfaceId, curTable.getName());

            newIndices = curTable.getIndices();
            oldIndices = oldTable == null ? null : oldTable.getIndices();

            //-----------------------------------------------------------------------*/
            // Wait until no other task is using the old table, then claim it.       */
            //-----------------------------------------------------------------------*/

            if (oldTable != null) {{
              int     secondsCount;

              secondsCount = 0;

              for (;;) {
                {
                  Object _sync1 = VtiLdbManager.getSynchObject();

                  // The old table is claimed by changing its task-in-progress value from 0 to 1
                  // under VtiLdbManager's lock, the same lock fetchDataFromHost uses before
                  // deleting a table. The wait polls once a second, logs at 10, 20, 30 seconds and
                  // so on, and stops without claiming the table once the server finishes.
                  synchronized (_sync1) {
                    if (oldTable.getTaskInProgress() == 0) {
                      oldTable.setTaskInProgress(1);
                      break;
                    }
                  }
                }

                if (VtiServer.finished()) {
                  break;
                }

                secondsCount++;
                if (secondsCount % 10 == 0) {
                  Log.info("!VTI_MSGFMT_NEW_LDB_UPDATE_WAIT", tables[tableIndex].getName());
                }

                snooze(1000);
              }

              //---------------------------------------------------------------------*/
              // Destroy indexes of the old table that the new table definition no   */
              // longer has.                                                         */
              //---------------------------------------------------------------------*/

              for (int dataLoop = 0; dataLoop < oldIndices.length;
                   dataLoop++) {
                String              indexId;
                boolean             found2;

                // Old indexes whose id has no counterpart among the new indexes are destroyed in
                // row storage; a failure there is only logged as a warning.
                indexId = oldIndices[dataLoop].getIndexId();
                found2  = false;

                for (int dataLoop1 = 0; dataLoop1 < newIndices.length; dataLoop1++) {
                  if (newIndices[dataLoop1].getIndexId().equals(indexId)) {
                    {
                      found2 = true;
                      break;
                    }
                  }
                }

                //---------------------------------------------------------------------*/
                // If the index no longer exists, destroy it.                          */
                //---------------------------------------------------------------------*/

                if (!found2) {
                  try {
                    sh.destroyIndex(oldTable.getRowStorageTableName(),
                                    oldTable.getRowStorageIndexName(indexId));
                  }
                  catch (Exception e) {
                    Log.warn("!VTI_MSGFMT_INDEX_DESTROY_FAILED",
                             new String [] {indexId, curTable.getName(), hostInterfaceName}, e);
                  }
                }
              }
            }}

            //-----------------------------------------------------------------------*/
            // Obtain table object to use. We have to perform the check to ensure    */
            // that the table is up to date.                                         */
            //-----------------------------------------------------------------------*/

            StorageTable rowStorageTable;

            rowStorageTable =
              curTable.getRowStorageTable();

            //-----------------------------------------------------------------------*/
            // Check to see if the table definition has changed. If it hasn't, the   */
            // primary and secondary indexes are rebuilt where they have changed.    */
            //-----------------------------------------------------------------------*/

            boolean tableChanged;
            boolean externalDataSourceFlag;

            externalDataSourceFlag =
              curTable.getExternalDataSourceFlag();

            tableChanged = false;

            try {
              // checkTable reports whether the row storage table changed; if it did, indexes are
              // not compared below. A failure here rolls back, releases the handler and is
              // reported through Log.abort.
              tableChanged = sh.checkTable(rowStorageTable, false, externalDataSourceFlag);
            }
            catch (Exception e) {
              try {
                sh.rollbackTransaction();
              }
              catch (StorageException sce) {}
              VtiStorage.releaseStorageHandler(sh);
              Log.abort("!VTI_MSGFMT_LDB_ERROR_DURING_CHECK",
                        curTable.getName(), hostInterfaceName, e);
            }

            StorageHandler.registerTable(rowStorageTable);

            // Indexes are compared only for an existing table whose row storage did not change; a
            // new table or a changed one is left as checkTable made it.
            if (oldTable != null && !tableChanged) {{
              boolean unchanged;

              //---------------------------------------------------------------------*/
              // Rebuild primary index as necessary.                                 */
              //---------------------------------------------------------------------*/

              VtiLdbTableField [] newKeyFields, oldKeyFields;

              {{
                int listIndex;

                newKeyFields = curTable.getKeyFields();
                oldKeyFields = oldTable.getKeyFields();

                //-------------------------------------------------------------------*/
                // Compare the key lists. Since they are in key-field-sequence order,*/
                // a simple comparison will suffice.                                 */
                //-------------------------------------------------------------------*/

                if (newKeyFields.length == oldKeyFields.length) {
                  unchanged = true;
                  for (listIndex = 0; listIndex < newKeyFields.length;
                       listIndex++) {
                    if (!newKeyFields[listIndex].getFieldId().
                          equals(oldKeyFields[listIndex].getFieldId())) {
                      unchanged = false;
                      break;
                    }
                  }
                }
                else {
                  unchanged = false;
                }

                if (!unchanged) {
                  try {
                    sh.buildPrimaryIndex(curTable.
                                         getRowStorageTable());
                  }
                  catch (Exception e) {
                    VtiStorage.releaseStorageHandler(sh);
                    Log.abort("!VTI_MSGFMT_PRIMARY_INDEX_BUILD_FAILED",
                              new String [] {curTable.getName(), hostInterfaceName}, e);
                  }
                }
              }}

              //---------------------------------------------------------------------*/
              // Rebuild secondary indexes as necessary. An index with no match in   */
              // the old table is built.                                             */
              //---------------------------------------------------------------------*/

              for (int newIndicesIndex = 0; newIndicesIndex < newIndices.length;
                   newIndicesIndex++) {
                String              indexId;

                indexId = newIndices[newIndicesIndex].getIndexId();

                // A new index is left alone only if an old index with the same id has the same
                // field ids in the same order. A missing old index, a different field count or any
                // differing field id leaves unchanged false, and the index is built; a build
                // failure is only a warning.
                if (oldIndices != null) {
                  unchanged = false;
                  for (int dataLoop = 0; dataLoop < oldIndices.length; dataLoop++) {
                    if (!oldIndices[dataLoop].getIndexId().equals(indexId)) {continue;}

                    VtiLdbIndexField[] newIndexFields, oldIndexFields;

                    newIndexFields = newIndices[newIndicesIndex].getFields();
                    oldIndexFields = oldIndices[dataLoop].getFields();

                    if (newIndexFields.length != oldIndexFields.length) {
                      unchanged = false;
                      break;
                    }

                    unchanged = true;
                    for (int newIndexFieldsIndex = 0;
                         newIndexFieldsIndex < newIndexFields.length;
                         newIndexFieldsIndex++) {
                      if (!newIndexFields[newIndexFieldsIndex]
                           .getFieldId().equals
                             (oldIndexFields[newIndexFieldsIndex].getFieldId())) {
                        unchanged = false;
                        break;
                      }
                    }

                    break;
                  }
                }
                else {
                  unchanged = false;
                }

                if (unchanged) {continue;}

                try {
                  sh.buildSecondaryIndex
                    (curTable.getRowStorageTable(),
                     curTable.getRowStorageIndex(indexId));
                }
                catch (Exception e) {
                  Log.warn("!VTI_MSGFMT_SECONDARY_INDEX_BUILD_FAILED",
                           new String [] {indexId, curTable.getName(), hostInterfaceName},
                           e);
                }
              }
            }}

            //-----------------------------------------------------------------------*/
            // Now that we've finished checking for index changes, add the table.    */
            //-----------------------------------------------------------------------*/

            VtiLdbManager.addTable(curTable);
          }

          // Released only now, after the commit and all row storage work; the managers below are
          // updated while still locked on dataSourceVersion.
          VtiStorage.releaseStorageHandler(sh);

          //-----------------------------------------------------------------------*/
          // Write the updated styles, colors and binary files into the cache.     */
          //-----------------------------------------------------------------------*/

          for (int dataLoop = 0; dataLoop < styles.length; dataLoop++) {
            VtiStyleAndColorManager.addStyle(styles[dataLoop]);
          }

          for (int dataLoop = 0; dataLoop < colors.length; dataLoop++) {
            VtiStyleAndColorManager.addColor(colors[dataLoop]);
          }

          {{/*-- Add each of the binary files. ------------------------------------*/
            // A replaced binary file keeps the used-by-package flag of the cached file with the
            // same name and version; a new name or version keeps the flag it arrived with.
            VtiBinaryFile binaryFile, oldFile;

            for (int dataLoop = 0; dataLoop < binaryFiles.length; dataLoop++) {
              binaryFile = binaryFiles[dataLoop];
              binaryFile.setHostInterface(hostInterface);

              //-----------------------------------------------------------------------*/
              // Keep the "used by package" flag of the existing file.                 */
              //-----------------------------------------------------------------------*/

              oldFile = VtiBinaryFileManager.getBinaryFile
                          (hostInterfaceId, binaryFile.getFileName(),
                           binaryFile.getFileVersion());

              if (oldFile != null) {
                binaryFile.setUsedByPackageFlag
                  (oldFile.getUsedByPackageFlag());
              }

              VtiBinaryFileManager.addBinaryFile(binaryFile);
            }
          }}

          //-----------------------------------------------------------------------*/
          // If we're operating on a limited amount of cache for functions, flush  */
          // all but the INIT function so as to free up resources.                 */
          //-----------------------------------------------------------------------*/

          if (functionCacheSize > 0) {
            // With a bounded function cache, every function of the new version except INIT,
            // matched ignoring case, is unloaded before the version is published.
            VtiFunction [] functions;
            int            functionIndex;

            functions = applicationVersion.getFunctions();

            for (functionIndex = functions.length;
                 functionIndex-- > 0;)
            {
              if (!functions[functionIndex].getFunctionId().equalsIgnoreCase("INIT"))
                functions[functionIndex].unload();
            }
          }

          //-----------------------------------------------------------------------*/
          // The new status depends on whether LDBs or binary files still need to  */
          // be downloaded.                                                        */
          //-----------------------------------------------------------------------*/

          int newStatus;

          // Any received LDB table makes the new status 4, otherwise any binary file makes it 5,
          // whether or not they still need downloading; updateApplicationStatus moves it on later.
          // For example, no tables and two binary files give 5, and neither gives 6, so the
          // version is available at once.
          if (tables.length > 0) {
            newStatus = 4;
          }
          else if (binaryFiles.length > 0) {
            newStatus = 5;
          }
          else {
            newStatus = 6;
          }

          // Passing the new version object replaces the held version and its status in one step
          // under stateLock.
          updateApplicationVersion(hostInterfaceId, applicationNumber, versionNumber, newStatus, applicationVersion);
        }
      }
    }}

    //-------------------------------------------------------------------------*/
    // All should be successful if we get here.                                */
    //-------------------------------------------------------------------------*/

    Log.info("!VTI_MSGFMT_APPL_SYNCH_FINISH",
             new String [] {Converter.integerToString(applicationNumber),
                            Converter.integerToString(versionNumber),
                            hostInterfaceName});

    {{/*-- Report LDB details. --------------------------------------------------*/
      for (int dataLoop = 0; dataLoop < tables.length; dataLoop++) {
        VtiLdbTable ldbTable;
        String                dataSource;
        String                dataSourceLabel;

        ldbTable = tables[dataLoop];

        // The label follows the table's flags: the host data source flag first, then the VTI data
        // source flag, otherwise external; the chosen key is resolved through Resources before
        // logging.
        dataSourceLabel =
          ldbTable.getHostDataSourceFlag() ?
            "VTI_LABEL_LDB_MANAGED_BY_HOST" :
              (ldbTable.getVtiDataSourceFlag() ?
                "VTI_LABEL_LDB_MANAGED_LOCALLY" :
                "VTI_LABEL_LDB_MANAGED_EXTERNALLY");

        dataSource = Resources.get(dataSourceLabel);

        Log.info("!VTI_MSGFMT_NEW_LDB_DEFINITION",
                 new String [] {dataSource, ldbTable.getName(),
                                hostInterfaceName});
      }
    }}

    {{/*-- Report binary file details. ------------------------------------------*/
      int binaryFileIndex;

      for (binaryFileIndex = 0; binaryFileIndex < binaryFiles.length; binaryFileIndex++) {
        Log.info("!VTI_MSGFMT_NEW_BINARY_DEFINITION",
                 binaryFiles[binaryFileIndex].getFileName(), hostInterfaceName);
      }
    }}

    return true;
  }

  /*---------------------------------------------------------------------------*/
  /* This method will get variations in the Application and Version table      */
  /* timestamps and process them accordingly.                                  */
  /*---------------------------------------------------------------------------*/

  private final void fetchDataFromHost
                (VtiHostClientInterface hostInterface,
                 ObjectHandle hostInterfaceResourceHandle) {
    // Handles one connected interface per due pass: read the host's list of versions with
    // timestamps, register them, delete versions the host no longer lists, resynchronize those
    // that are new, requested or changed, and, only if every synchronization succeeded, remove
    // unreferenced styles, colors and LDB tables and refresh the binary files' usage flags. A
    // failure to read the list is logged and ends the method with nothing changed.
    int                   hostInterfaceId;
    String                hostInterfaceName;

    setThreadStatus("!VTI_THREAD_STATE_CHECKING_TIMESTAMPS");

    hostInterfaceId   = hostInterface.getHostInterfaceId();
    hostInterfaceName = hostInterface.getName();

    //-------------------------------------------------------------------------*/
    // Get a list of timestamp information for all applications that the remote*/
    // host knows about.                                                       */
    //-------------------------------------------------------------------------*/

    ObjectHandle serverApplicationVersionsHandle = new ObjectHandle();
    VtiApplicationVersionTimeStamp [] serverApplicationVersions;

    try {
      hostInterface.selectTimeStamps
        (hostInterfaceResourceHandle,
         VtiServer.getServerId(), VtiServer.getServerGroup(),
         serverApplicationVersionsHandle);
    }
    catch (VtiHostInterfaceProcessingException hpe) {
      Log.error("!VTI_MSGFMT_SELECT_TIMESTAMPS_PROC_ERROR",
                hostInterfaceName, hpe);
      return;
    }
    catch (VtiHostInterfaceRfcException rfcexc) {
      int rfcCode;
      String rfcMessage;

      rfcCode    = rfcexc.getRfcReturnCode();
      rfcMessage = rfcexc.getRfcErrorMessage();

      Log.error("!VTI_MSGFMT_SELECT_TIMESTAMPS_RFC_ERROR",
                SapRfcConstants.getRfcReturnCodeDescription(rfcCode),
                hostInterfaceName);

      if (rfcMessage != null) {
        Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", rfcMessage);
      }

      return;
    }
    catch (VtiHostInterfaceUnavailableException hiue) {
      // An unavailable host is not logged here; the heartbeat check is asked to look at the
      // interface instead.
      VtiHeartbeat.checkHeartbeat(hostInterface, false);
      return;
    }

    serverApplicationVersions = (VtiApplicationVersionTimeStamp [])
      serverApplicationVersionsHandle.get();

    //-------------------------------------------------------------------------*/
    // Register each application version known to the host, as "not checked"  */
    // where it has no loaded version yet.                                     */
    //-------------------------------------------------------------------------*/

    for (int applVerIndex = 0; applVerIndex < serverApplicationVersions.length;
         applVerIndex++) {
      VtiApplicationVersionTimeStamp applicationVersion;

      applicationVersion =
        serverApplicationVersions[applVerIndex];

      // Registration uses status 1 with no version, so it only creates entries for versions not
      // seen before and leaves loaded ones alone. It also guarantees that every listed version has
      // an info entry for the resynchronization loop below.
      updateApplicationVersion
        (hostInterfaceId, applicationVersion.getApplicationNumber(),
         applicationVersion.getVersionNumber(),
         1, null);
    }

    //-------------------------------------------------------------------------*/
    // We know the application list for this interface is present at least now.*/
    //-------------------------------------------------------------------------*/

    applicationListReady = true;

    //-------------------------------------------------------------------------*/
    // First let's remove any existing application definitions and cached data */
    // for application versions that we're no longer aware of.                 */
    //-------------------------------------------------------------------------*/

    for (int applicationInfoIndex = 0;
         applicationInfoIndex < applicationInfoList.size();
         applicationInfoIndex++) {
      VtiApplicationInfo applInfo;

      applInfo = (VtiApplicationInfo)
        applicationInfoList.elementAt(applicationInfoIndex);

      // Only this interface's entries are compared with the host list, by application and version
      // number.
      if (applInfo.getHostInterfaceId() != hostInterfaceId) {continue;}
      int applNumber;
      int verNumber;

      applNumber = applInfo.getApplicationNumber();
      verNumber  = applInfo.getVersionNumber();

      //-----------------------------------------------------------------------*/
      // Attempt to locate the application version.                            */
      //-----------------------------------------------------------------------*/

      boolean found;

      found = false;

      for (int serverApplicationVersionIndex = 0;
           serverApplicationVersionIndex <
             serverApplicationVersions.length;
           serverApplicationVersionIndex++) {
        VtiApplicationVersionTimeStamp applicationVersion;

        applicationVersion =
          serverApplicationVersions[serverApplicationVersionIndex];

        if (applicationVersion.getApplicationNumber() != applNumber ||
            applicationVersion.getVersionNumber() != verNumber) {
          continue;
        }

        found = true;
        break;
      }

      if (found) {continue;}

      //-----------------------------------------------------------------------*/
      // Delete all of the data from storage for this version, including the   */
      // version information itself.                                           */
      //-----------------------------------------------------------------------*/

      {{
        StorageHandler sh = null;
        try {
          sh = VtiStorage.getStorageHandler();
          sh.beginTransaction();
          // Refresh id 0 deletes every refresh of the version, the version row included, in one
          // transaction. The cache entry is removed only after the commit; on failure the entry
          // stays, so the same deletion is tried again at the next check.
          storageDeleteApplication
            (sh, hostInterfaceId, applNumber, verNumber, 0, false);
          sh.commitTransaction();
          VtiStorage.releaseStorageHandler(sh);
          removeApplicationVersion(hostInterfaceId, applNumber, verNumber);
          // removeApplicationVersion took the entry out of the list, so the index steps back to
          // visit the element that moved into this position: with [X, Y, Z] and Y removed at index
          // 1, the index returns to 0 and the loop's increment revisits 1, now Z.
          applicationInfoIndex--;
          Log.warn("!VTI_MSGFMT_APPL_DELETED",
                   new String [] {Converter.integerToString(applNumber),
                                  Converter.integerToString(verNumber),
                                  hostInterfaceName});
        }
        catch (Exception e) {
          if (sh != null) {
            try {sh.rollbackTransaction();}
            catch (StorageException se) {}
            VtiStorage.releaseStorageHandler(sh);
          }

          Log.error("!VTI_MSGFMT_APPL_DELETE_ERROR",
                    new String [] {Converter.integerToString(applNumber),
                                   Converter.integerToString(verNumber),
                                   hostInterfaceName}, e);
        }
      }}
    }

    //-------------------------------------------------------------------------*/
    // Now it's time to add/update any application versions we're aware of.    */
    //-------------------------------------------------------------------------*/

    boolean applicationListNeedsUpdate;

    applicationListNeedsUpdate = false;

    for (int applicationIndex = 0; applicationIndex < serverApplicationVersions.length;
         applicationIndex++) {
      VtiApplicationVersionTimeStamp applicationVersion;

      applicationVersion =
        serverApplicationVersions[applicationIndex];

      int applicationNumber;
      int versionNumber;
      String  remoteTimeStamp;
      String    applVerId;

      applicationNumber =
        applicationVersion.getApplicationNumber();

      versionNumber     =
        applicationVersion.getVersionNumber();

      remoteTimeStamp   =
        applicationVersion.getTimeStamp();

      applVerId = makeAppVerId(hostInterfaceId, applicationNumber, versionNumber);

      VtiApplicationInfo applInfo;

      applInfo = (VtiApplicationInfo)
        applicationInfoByKey.get(applVerId);

      VtiApplicationVersion curAppVer;

      curAppVer = null;

      if (applInfo != null) {
        curAppVer = applInfo.getApplicationVersion();
      }

      //-----------------------------------------------------------------------*/
      // Resynchronize if nothing is loaded, a synchronization was requested,  */
      // or the cached timestamp doesn't match the remote timestamp of an      */
      // application that isn't downloaded manually.                           */
      //-----------------------------------------------------------------------*/

      if (curAppVer == null ||
          applInfo.getSynchronizationRequestedFlag() ||
          (!applicationVersion.getManualDownloadFlag() &&
            !curAppVer.getTimeStamp().equals(remoteTimeStamp))) {

        // A version is fetched when nothing is held, when synchronization was requested, or when
        // its cached timestamp differs from the host's and the host does not flag it for manual
        // download, so a manual-download version is fetched only when missing or requested.
        // applInfo cannot be null here because every listed version was registered above. Both
        // flags are cleared after the fetch whatever its result.
        applInfo.setSynchronizationInProgressFlag(true);
        boolean fetchOK =
          fetchApplicationVersion
            (hostInterface, hostInterfaceResourceHandle, applicationNumber,
             versionNumber);

        applInfo.setSynchronizationInProgressFlag(false);
        applInfo.setSynchronizationRequestedFlag(false);

        //---------------------------------------------------------------------*/
        // If fetch unsuccessful, mark the application as failed, and flag     */
        // that the application list needs to be updated.                      */
        //---------------------------------------------------------------------*/

        if (!fetchOK) {
          // A failed fetch passes status 7 without a version, which under
          // updateApplicationVersion's rule is recorded only when no version is held; a previously
          // loaded version keeps its object and status.
          updateApplicationVersion(hostInterfaceId, applicationNumber, versionNumber,
                                   7, null);
          applicationListNeedsUpdate = true;
        }
      }
    }

    //-------------------------------------------------------------------------*/
    // If any synchronization failed, skip the cleanup below.                  */
    //-------------------------------------------------------------------------*/

    if (applicationListNeedsUpdate) {return;}

    //-------------------------------------------------------------------------*/
    // Remove any style data that's no longer in use.                          */
    //-------------------------------------------------------------------------*/

    for (int styleIndex = 0; styleIndex < VtiStyleAndColorManager.getStyleCount();
         styleIndex++) {
      // A style of this interface is deleted only when every application entry, of any interface,
      // holds a version at status 6 and none of them has a style cross reference with this style
      // number. An entry without a version or at another status counts as a use, so nothing is
      // deleted while any application is still loading, waiting or failed.
      VtiStyle style;
      int      styleNumber;
      String   styleName;

      int  applicationVersionIndex;
      boolean found;

      style = VtiStyleAndColorManager.getStyleAt(styleIndex);
      if (style.getHostInterfaceId() != hostInterfaceId) {continue;}

      styleNumber = style.getStyleNumber();
      styleName   = style.getStyleName();

      found = false;

      for (applicationVersionIndex = 0;
           applicationVersionIndex < applicationInfoList.size();
           applicationVersionIndex++) {
        {{
          VtiApplicationInfo  applInfo;
          VtiApplicationVersion applVer;

          applInfo = (VtiApplicationInfo)
            applicationInfoList.elementAt(applicationVersionIndex);

          applVer = applInfo.getApplicationVersion();

          if (applVer == null ||
              applInfo.getApplicationStatus() != 6)
          {
            found = true;
            break; // Out of loop
          }

          {{/*-- Search for usage of this style. --------------------------------*/
            VtiStyleXref []   styleXrefs;
            int               styleXrefIndex;

            styleXrefs = applVer.getStyleXrefs();
            for (styleXrefIndex = 0;
                 styleXrefIndex < styleXrefs.length;
                 styleXrefIndex++) {
              if (styleXrefs[styleXrefIndex].getStyleNumber() == styleNumber) {
                {
                  found = true;
                  break;
                }
              }
            }
          }}
        }}

        if (found) {break;}
      }

      if (found) {continue;}

      //-----------------------------------------------------------------------*/
      // It can be safely deleted. Delete it.                                  */
      //-----------------------------------------------------------------------*/

      {{
        StorageHandler sh = null;
        try {
          sh = VtiStorage.getStorageHandler();
          // The storage row is deleted before the style leaves VtiStyleAndColorManager, and the
          // index steps back because removal shifts the later styles down; a failed delete leaves
          // the style in both places.
          sh.delete(style);
          VtiStorage.releaseStorageHandler(sh);
          VtiStyleAndColorManager.removeStyle(style);
          styleIndex--;
          Log.warn("!VTI_MSGFMT_STYLE_DELETED",
                   new String [] {Converter.integerToString(styleNumber), styleName, hostInterfaceName});
        }
        catch (StorageException e) {
          if (sh != null) {
            VtiStorage.releaseStorageHandler(sh);
          }
          Log.error("!VTI_MSGFMT_STYLE_DELETE_ERROR",
                    new String [] {Converter.integerToString(styleNumber), styleName, hostInterfaceName}, e);
        }
      }}
    }

    //-------------------------------------------------------------------------*/
    // Same with colors.                                                       */
    //-------------------------------------------------------------------------*/

    for (int colorIndex = 0; colorIndex < VtiStyleAndColorManager.getColorCount();
         colorIndex++) {
      // Colors follow the same rule as styles, matched on color id with equals.
      VtiColor color;
      String   colorId;
      int      applicationVersionIndex;
      boolean found;

      color = VtiStyleAndColorManager.getColorAt(colorIndex);
      if (color.getHostInterfaceId() != hostInterfaceId) {continue;}

      colorId = color.getColorId();
      found   = false;

      for (applicationVersionIndex = 0;
           applicationVersionIndex < applicationInfoList.size();
           applicationVersionIndex++) {
        {{
          VtiApplicationInfo  applInfo;
          VtiApplicationVersion applVer;

          applInfo = (VtiApplicationInfo)
            applicationInfoList.elementAt(applicationVersionIndex);

          applVer = applInfo.getApplicationVersion();

          if (applVer == null ||
              applInfo.getApplicationStatus() != 6)
          {
            found = true;
            break;
          }

          //---------------------------------------------------------------------*/
          // Search for usage of this color.                                     */
          //---------------------------------------------------------------------*/

          {{
            VtiColorXref []   colorXrefs;
            int               colorXrefIndex;

            colorXrefs = applVer.getColorXrefs();

            for (colorXrefIndex = 0;
                 colorXrefIndex < colorXrefs.length;
                 colorXrefIndex++) {
              if (colorXrefs[colorXrefIndex].getColorId().equals(colorId)) {
                {
                  found = true;
                  break;
                }
              }
            }
          }}
        }}

        if (found) {break;} /* Out of loop */
      }

      if (found) {continue;}

      //-----------------------------------------------------------------------*/
      // It can be safely deleted. Delete it.                                  */
      //-----------------------------------------------------------------------*/

      {{
        StorageHandler sh = null;
        try {
          sh = VtiStorage.getStorageHandler();
          sh.delete(color);
          VtiStorage.releaseStorageHandler(sh);
          VtiStyleAndColorManager.removeColor(color);
          colorIndex--;
          Log.warn("!VTI_MSGFMT_COLOR_DELETED",
                   colorId, hostInterfaceName);
        }
        catch (StorageException e) {
          if (sh != null) {
            VtiStorage.releaseStorageHandler(sh);
          }
          Log.error("!VTI_MSGFMT_COLOR_DELETE_ERROR",
                    colorId, hostInterfaceName, e);
        }
      }}
    }

    //-------------------------------------------------------------------------*/
    // Set the "used by application" flag of each binary file of this host     */
    // interface.                                                              */
    //-------------------------------------------------------------------------*/

    Enumeration binaryFiles;

    {{
      String fileName;
      boolean found;
      int     applicationVersionIndex;

      binaryFiles = VtiBinaryFileManager.getBinaryFiles();
      while (binaryFiles.hasMoreElements()) {
        // Unlike styles and colors, binary files are not deleted here; each file of this interface
        // only gets its used-by-application flag from the same usage test, which is true while any
        // application entry lacks a version or is not at status 6.
        VtiBinaryFile binaryFile;

        binaryFile = (VtiBinaryFile)binaryFiles.nextElement();
        if (binaryFile.getHostInterfaceId() != hostInterfaceId) {continue;}

        fileName = binaryFile.getFileName();
        found    = false;

        for (applicationVersionIndex = 0;
             applicationVersionIndex < applicationInfoList.size();
             applicationVersionIndex++) {
          {{
            VtiApplicationInfo  applInfo;
            VtiApplicationVersion applVer;

            applInfo = (VtiApplicationInfo)
              applicationInfoList.elementAt(applicationVersionIndex);

            applVer = applInfo.getApplicationVersion();

            if (applVer == null ||
                applInfo.getApplicationStatus() != 6) {
              found = true;
              break;
            }

            //---------------------------------------------------------------------*/
            // Search for usage of this binary file.                               */
            //---------------------------------------------------------------------*/

            {{
              VtiBinaryFileXref []  binaryFileXrefs;
              int                   binaryFileXrefIndex;

              binaryFileXrefs = applVer.getBinaryFileXrefs();
              for (binaryFileXrefIndex = 0;
                   binaryFileXrefIndex < binaryFileXrefs.length;
                   binaryFileXrefIndex++) {
                if (binaryFileXrefs[binaryFileXrefIndex].getFileName().equals(fileName)) {
                  {
                    found = true;
                    break;
                  }
                }
              }
            }}
          }}

          if (found) {break;}
        }

        binaryFile.setUsedByApplicationFlag(found);
      }
    }}

  /*-----------------------------------------------------------*/
  // Now we can analyse the full extent of delete-ability.    */
  //-----------------------------------------------------------*/

    VtiBinaryFileManager.checkBinaryFileUsage(true);

    //-------------------------------------------------------------------------*/
    // Now check for any LDBs that are no longer referenced.                    */
    //-------------------------------------------------------------------------*/

    {
      for (int tableIndex = 0;
           tableIndex < VtiLdbManager.getTableCount();
           tableIndex++) {
        {{/*-- Check this table. ---------------------------------------------*/
          VtiLdbTable ldbTable;

          // LDB tables of this interface are checked against the LDB table cross references of
          // every application entry, with the same rule that any entry not at status 6 with a
          // version counts as a use.
          ldbTable = VtiLdbManager.getTableAt(tableIndex);

          //-------------------------------------------------------------------*/
          // Skip if this table is not managed by this host interface.         */
          //-------------------------------------------------------------------*/

          if (ldbTable.getHostInterfaceId() != hostInterfaceId) {continue;}

          String tableName;

          tableName = ldbTable.getName();
          boolean found;

          found = false;

          for (int applicationVersionIndex = 0;
               applicationVersionIndex < applicationInfoList.size();
               applicationVersionIndex++) {
            {{/*-- Fetch the actual version information. --------------------*/
              VtiApplicationInfo  applInfo;
              VtiApplicationVersion applVer;

              applInfo = (VtiApplicationInfo)
                applicationInfoList.elementAt(applicationVersionIndex);

              applVer = applInfo.getApplicationVersion();

              if (applVer == null ||
                  applInfo.getApplicationStatus() != 6) {
                found = true;
                break;
              }

              //-----------------------------------------------------------------*/
              // Search for usage of this table.                                 */
              //-----------------------------------------------------------------*/

              {{
                VtiLdbTableXref [] ldbTableXrefs;
                int                  ldbTableXrefIndex;

                ldbTableXrefs = applVer.getLdbTableXrefs();

                for (ldbTableXrefIndex = 0;
                     ldbTableXrefIndex < ldbTableXrefs.length;
                     ldbTableXrefIndex++) {
                  if (ldbTableXrefs[ldbTableXrefIndex].getTableName().equals(tableName)) {
                    {
                      found = true;
                      break;
                    }
                  }
                }
              }}
            }}

            if (found) {break;}
          }

          if (found) {continue;}

          //-------------------------------------------------------------------*/
          // This table must be deleted, unless another task is using it.      */
          //-------------------------------------------------------------------*/

          {{
            {
              StorageHandler sh = null;
              Object _sync = VtiLdbManager.getSynchObject();

              // A table another task holds (task-in-progress not 0) is skipped and checked again
              // at the next run; otherwise it is claimed by setting 1 under VtiLdbManager's lock,
              // which is released before the storage work starts.
              synchronized (_sync) {
                if (ldbTable.getTaskInProgress() != 0) {continue;} // Skip this table
                ldbTable.setTaskInProgress(1);
              }

              try {
                sh = VtiStorage.getStorageHandler();
                // The definition rows are deleted and committed before the row storage table is
                // destroyed in a second transaction. On success the table leaves VtiLdbManager and
                // the index steps back; on failure the claim is given up by setting
                // task-in-progress back to 0 under the same lock.
                sh.beginTransaction();
                storageDeleteTable(sh, ldbTable);
                sh.commitTransaction();
                sh.beginTransaction();
                sh.destroyTable(ldbTable.getRowStorageTableName());
                sh.commitTransaction();
                VtiStorage.releaseStorageHandler(sh);
                VtiLdbManager.removeTable(ldbTable);
                tableIndex--;
                Log.warn("!VTI_MSGFMT_LDB_DELETED",
                         tableName, hostInterfaceName);
              }
              catch (StorageException e) {
                if (sh != null) {
                  try {sh.rollbackTransaction();}
                  catch (StorageException se) {}
                  VtiStorage.releaseStorageHandler(sh);
                }

                Log.error("!VTI_MSGFMT_LDB_DELETE_ERROR",
                          tableName, hostInterfaceName, e);

                synchronized (_sync) {
                  ldbTable.setTaskInProgress(0);
                }
              }
            }
          }}
        }}
      }
    }

  }

  /*---------------------------------------------------------------------------*/

  private final void initialise() {
    // Runs once at thread start, before process: reads the cache settings, builds the parallel
    // interface, handle and next-time arrays, and seeds the cache from storage. A ConfigException
    // is passed to Log.abort.
    setThreadStatus("!VTI_THREAD_STATE_INITIALISING");

    //-------------------------------------------------------------------------*/
    // Extract required configuration details.                                 */
    //-------------------------------------------------------------------------*/

    ConfigFile            configFile;

    configFile = VtiServer.getConfigFile();

    try {
      refreshIntervalSeconds =
        configFile.getInteger("!VTI_CFGSECT_APPLICATION_CACHE",
                              "!VTI_CFGKEY_APPLICATION_REFRESH_INTERVAL",
                              30);

      // Read from the two sections passed, with true as the final default when neither sets the
      // key.
      maintainHostConnectivity =
        configFile.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL",
                                               "!VTI_CFGSECT_APPLICATION_CACHE",
                                               "!VTI_CFGKEY_MAINTAIN_HOST_CONNECTIVITY",
                                               true);

      refreshByFunction =
        configFile.getBoolean("!VTI_CFGSECT_APPLICATION_CACHE",
                              "!VTI_CFGKEY_REFRESH_BY_FUNCTION",
                              false);

      functionCacheSize =
        configFile.getInteger("!VTI_CFGSECT_APPLICATION_CACHE",
                              "!VTI_CFGKEY_FUNCTION_CACHE_SIZE",
                              0);

      // A positive cache size below 5 is raised to 5, so 3 becomes 5 and 10 stays 10; 0 or a
      // negative value is left as is and disables eviction in loadFunction.
      if (functionCacheSize > 0) {
        functionCacheSize = Math.max(functionCacheSize, 5);
      }
    }
    catch (ConfigException ce) {
      Log.abort(ce.getMessage());
    }

    //-------------------------------------------------------------------------*/
    // Collect the host client interfaces that support application lists,     */
    // each with its own resource handle and next check time.                  */
    //-------------------------------------------------------------------------*/

    Enumeration clientInterfaces;

    clientInterfaces =
      VtiHostInterface.getClientInterfaces();

    while (clientInterfaces.hasMoreElements()) {

      VtiHostClientInterface clientInterface;
      VtiHostClientInterface [] newClientInterfaces;
      ObjectHandle []     newResourceHandles;
      long []             newRefreshTimes;
      int                 arrayIndex;

      clientInterface = (VtiHostClientInterface)
        clientInterfaces.nextElement();

      // Only interfaces that support functionality 1 are polled; the rest are left out of all
      // three arrays.
      if (!clientInterface.
            supportsFunctionality(1)) {
        continue;
      }

      arrayIndex = hostClientInterfaces.length;

      //-----------------------------------------------------------------------*/
      // Expand the list of host client interfaces.                            */
      //-----------------------------------------------------------------------*/

      newClientInterfaces = new VtiHostClientInterface [arrayIndex + 1];
      // Each accepted interface grows all three arrays by one and is appended at the same index,
      // keeping them parallel. Its handle starts empty and its next check time at -1, which
      // process treats as due.
      newResourceHandles  = new ObjectHandle [arrayIndex + 1];
      newRefreshTimes     = new long [arrayIndex + 1];

      System.arraycopy(hostClientInterfaces, 0, newClientInterfaces, 0, arrayIndex);
      System.arraycopy(hostResourceHandles, 0, newResourceHandles, 0, arrayIndex);
      System.arraycopy(nextRefreshTimes, 0, newRefreshTimes, 0, arrayIndex);

      newClientInterfaces[arrayIndex] = clientInterface;
      newResourceHandles[arrayIndex] = new ObjectHandle();
      newRefreshTimes[arrayIndex] = -1;

      hostClientInterfaces = newClientInterfaces;
      hostResourceHandles = newResourceHandles;
      nextRefreshTimes = newRefreshTimes;
    }

    //-------------------------------------------------------------------------*/
    // Now retrieve all of the information that's already held in storage in   */
    // order to seed the cache.                                                */
    //-------------------------------------------------------------------------*/

    fetchDataFromStorage();
  }

  /*---------------------------------------------------------------------------*/

  private static final void removeApplicationVersion
                             (int hostInterfaceId, int applicationNumber,
                              int versionNumber) {
    // Removes the entry from both the map and the sorted list under stateLock, keeping them in
    // step; an unknown key changes nothing.
    synchronized (stateLock) {
      {
        VtiApplicationInfo applInfo;
        String             applVerId;

        applVerId = makeAppVerId(hostInterfaceId, applicationNumber,
                                                  versionNumber);

        applInfo = (VtiApplicationInfo)
          applicationInfoByKey.get(applVerId);

        if (applInfo != null) {
          applicationInfoByKey.remove(applVerId);
          applicationInfoList.removeElement(applInfo);
        }
      }
    }
  }

  /*---------------------------------------------------------------------------*/
  /* Requests an immediate check of the applications of a host interface.     */
  /*---------------------------------------------------------------------------*/

  public static final void checkApplications(VtiHostClientInterface hostInterface) {
    // Interfaces are matched by identity. The current time makes the interface due on the next
    // pass, and process keeps this time if it arrives while that interface is being fetched. An
    // interface not in the array is ignored, though the thread is still woken.
    for (int dataLoop = hostClientInterfaces.length; dataLoop-- > 0;) {
      if (hostClientInterfaces[dataLoop] == hostInterface) {
        {
          nextRefreshTimes[dataLoop] = System.currentTimeMillis();
          break;
        }
      }
    }

    //-------------------------------------------------------------------------*/
    // Wake the cache manager so that it processes the request.                */
    //-------------------------------------------------------------------------*/

    if (runningInstance != null) {
      runningInstance.wakeup();
    }
  }

  /*---------------------------------------------------------------------------*/
  /* Returns whether no application is still waiting to be checked, loaded   */
  /* or downloaded.                                                            */
  /*---------------------------------------------------------------------------*/

  public static final boolean hasLoadedAllApplications() {
    // allApplicationsLoaded latches: once true it is returned without further checks, even if a
    // later synchronization adds or changes versions. Before the first full polling pass the
    // answer is always false.
    if (allApplicationsLoaded) {
      return true;
    }
    if (!completeApplicationListLoaded) {
      return false;
    }

    updateApplicationStatuses();

    {
      Enumeration al;

      al = applicationInfoList.elements();

      while (al.hasMoreElements()) {
        VtiApplicationInfo ai;
        int                status;

        ai = (VtiApplicationInfo)al.nextElement();
        status = ai.getApplicationStatus();

        // Statuses 1 to 5 mean still not checked, loading or waiting on downloads; anything else,
        // such as 6 or 7, counts as finished. For example, statuses [6, 7] give true and [6, 4]
        // give false.
        switch (status) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
            return false;
          default:
            break;
        }
      }
    }

    allApplicationsLoaded = true;
    return true;
  }

  /*---------------------------------------------------------------------------*/

  public static final void updateApplicationStatuses() {
    {
      Enumeration al;

      // Walks the live list and advances every entry with updateApplicationStatus; each write back
      // takes stateLock on its own.
      al = applicationInfoList.elements();

      while (al.hasMoreElements()) {
        updateApplicationStatus
          ((VtiApplicationInfo)al.nextElement());
      }
    }
  }

  /*---------------------------------------------------------------------------*/
  /* Removes the stored definition of an LDB table together with its fields,  */
  /* indexes and index fields.                                                 */
  /*---------------------------------------------------------------------------*/

  private final void storageDeleteTable
                        (StorageHandler sh, VtiLdbTable table)
  throws StorageException {
    String hostInterfaceIdString;
    String tableName;

    // Selects rows by host interface id and table name and deletes the table row, its fields, its
    // indexes and its index fields. The row storage table holding the data is not dropped here;
    // fetchDataFromHost destroys it separately.
    hostInterfaceIdString = Converter.integerToString
                              (table.getHostInterfaceId());

    tableName = table.getName();

    //-------------------------------------------------------------------------*/
    // Create key selection object.                                            */
    //-------------------------------------------------------------------------*/

    StorageSelectCriterion [] criteria =
    {
      new StorageSelectCondition("hostInterfaceId", 0, hostInterfaceIdString),
      new StorageSelectCondition("tableName", 0, tableName)
    };

    StorageSelectConditionGroup ssc = new StorageSelectConditionGroup(criteria, true);

    sh.deleteWhere("vti_ldbtbl", ssc);
    sh.deleteWhere("vti_ldbtblfld", ssc);
    sh.deleteWhere("vti_ldbidx", ssc);
    sh.deleteWhere("vti_ldbidxfld", ssc);
  }
}
