package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigItem;
import au.com.velvaza.ecssdk.config.ConfigSection;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.thread.EnhancedThread;

import java.util.Hashtable;
import java.util.Vector;

/**
  *
  * Processes VTI requests as an external client.
  *
  * @see      au.com.velvaza.vti.VtiHostInterface
  */
public abstract class VtiHostClientInterface extends VtiHostInterface
{
    /**
      * Functionality is supported if not disabled by this bit.
      */
    public static final int APPLICATION_FUNCTIONALITY = 0x00000001;

    /**
      * Functionality is supported if not disabled by this bit.
      */
    public static final int BINARY_FILES_FUNCTIONALITY = 0x00000002;

    /**
      * Functionality is supported if not disabled by this bit.
      */
    public static final int HEARTBEAT_FUNCTIONALITY = 0x00000004;

    /**
      * Functionality is supported if not disabled by this bit.
      */
    public static final int LOCAL_DATABASE_FUNCTIONALITY = 0x00000008;

    /**
      * Functionality is supported if not disabled by this bit.
      */
    public static final int PACKAGES_FUNCTIONALITY = 0x00000010;

    /**
      * Functionality is supported if not disabled by this bit.
      */
    public static final int SESSION_MANAGER_FUNCTIONALITY = 0x00000020;

    /**
      * Controls whether internal custom functions are enabled.
      */
    protected boolean allowInternalCustomFunctions_ = false;

    /**
      * Number of ready handlers that were found busy.
      */
    private int busyHandlerCount = 0;

    /**
      * A map of VTI custom function names and classes.
      */
    private Hashtable customFunctions = new Hashtable(11);

    /**
      * Bitwise map of disabled functionality.
      */
    protected int disabledFunctionality_ = 0;

    /**
      * Script line ending conversion flag.
      */
    protected boolean forceHostScreenLineConversion_ = false;

    /**
      * Synchronisation lock for handlers.
      */
    private Object handlerLock = new Object();

    /**
      * The request handlers for this interface.
      */
    private VtiClientRequestHandler[] handlers = new VtiClientRequestHandler[0];

    /**
      * Gets incremented each time the heartbeat is cut short by an interrupt.
      */
    protected int heartbeatInterruptCount_ = 0;

    /**
      * Name of the heartbeat function.
      */
    protected String heartbeatFunctionName_ = "/SKY/VTI_HEARTBEAT";

    /**
      * Host relay retry interval in seconds.
      */
    private int hostRelayRetryInterval = 3600;

    /**
      * Host relay update flag.
      */
    protected boolean hostRelayUpdate_ = true;

    /**
      * The functions which are available at the host interface.
      */
    protected String ldbDownloadFunctionName_ = "/SKY/VTI_DOWNLOAD_LOCAL_DATA";

    /**
      * The functions which are available at the host interface.
      */
    protected String ldbRefreshFunctionName_ = "/SKY/VTI_REFRESH_LOCAL_DATA";

    /**
      * The functions which are available at the host interface.
      */
    protected String ldbUploadFunctionName_ = "/SKY/VTI_UPLOAD_LOCAL_DATA";

    /**
      * Maximum number of request handlers to create.
      */
    private int maximumHandlers;

    /**
      * Minimum number of request handlers to maintain.
      */
    private int minimumHandlers;

    /**
      * Number of handlers that were found ready.
      */
    private int readyHandlerCount = 0;

    /**
      * The RFC function name for the host end of a relay connection.
      */
    protected String relayConnectionsFunctionName_ = "/SKY/JAVA_RELAY_CONNECTIONS";

    /**
      * Queue of requests waiting to be processed.
      */
    private Vector pendingRequests = new Vector();

    /**
      * Number of processing rounds since the statistics were last reset.
      */
    private int statisticsCounter = 0;

    /**
      * The functions which are available at the host interface.
      */
    protected String selectBinaryFunctionName_ = "/SKY/VTI_SELECT_BINARY_DATA";

    /**
      * The functions which are available at the host interface.
      */
    protected String selectDefinitionsFunctionName_ = "/SKY/VTI_SELECT_DEFINITIONS";

    /**
      * The functions which are available at the host interface.
      */
    protected String selectFunctionDataFunctionName_ = "/SKY/VTI_SELECT_FUNCTION_DATA";

    /**
      * The functions which are available at the host interface.
      */
    protected String selectPackageFunctionName_ = "/SKY/VTI_SELECT_PACKAGE";

    /**
      * The functions which are available at the host interface.
      */
    protected String selectPackagesFunctionName_ = "/SKY/VTI_SELECT_PACKAGES";

    /**
      * The functions which are available at the host interface.
      */
    protected String selectTimestampsFunctionName_ = "/SKY/VTI_SELECT_TIMESTAMPS";

    /**
      * The functions which are available at the host interface.
      */
    protected String sessionManagerFunctionName_ = "/SKY/VTI_SESSION_MANAGER";

    /**
      * Sorted buffer of stored request IDs.
      */
    private Vector storedRequestIds = new Vector();

    /**
      * The functions which are available at the host interface.
      */
    protected String transportFunctionName_ = "/SKY/VTI_TRANSPORT_FUNCTION";

    /**
      * The functions which are available at the host interface.
      */
    protected String updateMd5HashFunctionName_ = "/SKY/VTI_UPDATE_MD5_HASH";

    /**
      * The functions which are available at the host interface.
      */
    protected String updatePackageStatusFunctionName_ = "/SKY/VTI_UPDATE_PACKAGE_STATUS";

    /**
      * The functions which are available at the host interface.
      */
    protected String uploadBinaryDataFunctionName_ = "/SKY/VTI_UPLOAD_BINARY_DATA";

    /**
      * Use transfer fields flag.
      */
    protected boolean useTransferFields_ = false;

    /**
      * Gets the function name for the transport.
      *
      * @return The transport function name.
      */
    public final String getTransportFunctionName()
    {
        return transportFunctionName_;
    }

    /**
      * Log on to the host system and create a resource instance.
      *
      * @return An instance representing the host system resource.
      */
    public final VtiHostInterfaceResource connect()
    {
        // Both arguments are null, which the two-argument form documents as allowed.
        return connect(null, null);
    }

    /**
      * Logs on to the host system and creates a resource instance.
      *
      * @param user Host system user identifier, possibly <code>null</code>.
      * @param password Host system password, possibly <code>null</code>.
      * @return An instance representing the host system resource.
      */
    public abstract VtiHostInterfaceResource connect(String user, String password);

    /**
      * Selects the timestamps for installed VTI applications.
      *
      * @param conn The host end of the jRFC connection.
      * @param requests The applications to be selected.
      * @param forSKY Selection value passed to the host.
      * @param totalCount Upon return contains the selection result.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void selectTimeStamps(ObjectHandle conn, String requests, String forSKY, ObjectHandle totalCount)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Wait for a request to be processed or the interface to stop.
      *
      * @param request The request to be processed.
      */
    private static final void waitForResult(VtiClientRequest request)
    {
        //  If there's a timeout for request processing work out when
        //  this thread should stop waiting and report an error.

        long causeTimeoutAt = -1L;
        // The timeout is in seconds. Zero or a negative value means waiting with no limit.
        int requestTimeout = request.getTimeout();
        // The 1000L makes the multiplication long, so a large timeout cannot overflow int.
        // Example: 30 seconds sets the deadline 30000 ms ahead.
        if (requestTimeout > 0)
            causeTimeoutAt = System.currentTimeMillis() + (requestTimeout * 1000L);

        // The loop also ends when the server finishes. In that case no exception is set and the
        // request may still be unprocessed.
        while (!VtiServer.finished() && !request.isProcessed())
        {
            //  If there's a timeout set, see if it's time to popup an error.

            if ((causeTimeoutAt > 0) && (System.currentTimeMillis() >= causeTimeoutAt))
            {
                Log.error("!VTI_MSGFMT_REQUEST_TIMEOUT");

                // The timeout is attached to the request instead of thrown. The submitting thread
                // returns normally and has to inspect the request.
                request.setException(new VtiHostInterfaceTimeoutException());

                return;
            }

            // Polling every 200 ms means a result or a timeout can be noticed up to that much
            // late.
            EnhancedThread.snoozeCurrentThread(200L);
        }
    }

    /**
      * Gets the next request to be executed.
      *
      * @return The next request to be executed or <code>null</code> if nothing is pending.
      */
    public final VtiClientRequest getNextRequest()
    {
        VtiClientRequest request = null;

        // Each Vector method is synchronized on its own, but the emptiness check and the removal
        // must happen together. Otherwise two handlers could both see one element, and the second
        // elementAt(0) would throw.
        synchronized (pendingRequests)
        {
            if (!pendingRequests.isEmpty())
            {
                // Requests are taken from the front, so they are served in the order they were
                // submitted.
                request = (VtiClientRequest)pendingRequests.elementAt(0);

                pendingRequests.removeElementAt(0);
            }
        }

        return request;
    }

    /**
      * Processes an XML request at the host system.
      *
      * @param conn The host end of the jRFC connection.
      * @param request The request to be processed.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceStoredTransactionException If stored transaction processing is
      *  required.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void processXmlRequest(ObjectHandle conn, VtiXmlRequest request)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceStoredTransactionException, VtiHostInterfaceUnavailableException;

    /**
      * Selects a single package from the installed VTI applications.
      *
      * @param conn The host end of the jRFC connection.
      * @param applicationName The package to be selected.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void selectPackage(ObjectHandle conn, VtiPackage applicationName)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Submits the specified request to the handler processing scheme.  The request
      * will either be executed immediately by the calling thread or queued for later
      * processing by a handler.  In the latter case the call blocks until the request
      * is processed or times out.
      *
      * @param conn The client handler connection or null for a queued request.
      * @param request The request to be processed.
      */
    public final void submitRequest(ObjectHandle conn, VtiClientRequest request)
    {
        // With a connection, the request runs on the calling thread and nothing is queued.
        if (conn != null)
            VtiClientRequestHandler.processRequest(conn, request);
        else //  Queue this request up.
        {
            // The request is queued before the handlers are woken, so a handler woken here already
            // finds it pending.
            pendingRequests.addElement(request);

            wakeUpHandlers();

            //  Wait for the request to be processed.

            waitForResult(request);
        }
    }

    /**
      * Updates MD5 hash on the host system for a single binary file.
      *
      * @param conn The host end of the jRFC connection.
      * @param binaryFile Details of the binary file to be updated.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void updateMd5Hash(ObjectHandle conn, VtiBinaryFile binaryFile)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Gets the name of the VTI timestamps selector function exit.
      *
      * @return The VTI timestamps selector function exit name.
      */
    public final String getSelectTimestampsFunctionName()
    {
        return selectTimestampsFunctionName_;
    }

    /**
      * Relays all active client connections to the host system.
      *
      * @param conn The host end of the jRFC connection.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void relayConnections(ObjectHandle conn)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Adds a new handler to the processing scheme.
      */
    private final void addHandler()
    {
        int handlerCount = handlers.length;

        // The array is copied rather than changed in place, so a loop already holding the old
        // array keeps a consistent view.
        VtiClientRequestHandler[] newHandlers = new VtiClientRequestHandler[handlerCount + 1];

        System.arraycopy(handlers, 0, newHandlers, 0, handlerCount);

        VtiClientRequestHandler newHandler = new VtiClientRequestHandler(this);

        newHandlers[handlerCount] = newHandler;

        handlers = newHandlers;

        // The handler is started only after it is in handlers, so the next wakeUpHandlers call
        // reaches it.
        newHandler.start();
    }

    /**
      * Gets the ID of the next stored request, null if no requests are pending.
      *
      * @return The ID of the next stored request, null if no requests are pending.
      */
    public final String getNextStoredRequestId()
    {
        String storedRequestId = null;

        // This peeks at the lowest-ordered ID without removing it. removeStoredRequestId takes it
        // out.
        if (storedRequestIds.isEmpty() == false)
            storedRequestId = (String)storedRequestIds.elementAt(0);

        return storedRequestId;
    }

    /**
      * Calls the heartbeat RFC to check whether updates have been made.
      *
      * @param conn The host end of the jRFC connection.
      * @param info The heartbeat information is to be populated.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void heartbeat(ObjectHandle conn, VtiHeartbeatInfo info)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Wakes up the request handlers.
      */
    private final void wakeUpHandlers()
    {
        // The lock keeps process from swapping the array while this loop reads handlers on each
        // step.
        synchronized (handlerLock)
        {
            int handlerIndex = handlers.length;

            while (handlerIndex-- > 0)
                handlers[handlerIndex].wakeup();
        }
    }

    /**
      * Sets interface parameters from a configuration file.
      *
      * @param configFile Configuration file.
      * @param application VTI application for which the interface is running.
      * @throws ConfigException If a configuration values cannot be retrieved.
      */
    public final void setFromConfigFile(ConfigFile configFile, String application)
        throws ConfigException
    {
        //  Check and record host functionality that is not supported.
        boolean supported;

        String globalSection = "!VTI_CFGSECT_HOST_FUNCTIONALITY_SUPPORT";

        // Each functionality key is read for the application with the global section as the
        // fallback, and defaults to supported.
        supported =
            configFile.getBooleanWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_FUNCTIONALITY_SUPPORT_APPLICATION", true
            );

        // Bits are only ever set here, never cleared. A second call cannot re-enable functionality
        // that an earlier call disabled.
        if (supported == false)
            disabledFunctionality_ |= APPLICATION_FUNCTIONALITY;

        supported =
            configFile.getBooleanWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_FUNCTIONALITY_SUPPORT_BINARY_FILES", true
            );

        if (supported == false)
            disabledFunctionality_ |= BINARY_FILES_FUNCTIONALITY;

        supported =
            configFile.getBooleanWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_FUNCTIONALITY_SUPPORT_HEARTBEAT", true
            );

        if (supported == false)
            disabledFunctionality_ |= HEARTBEAT_FUNCTIONALITY;

        supported =
            configFile.getBooleanWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_FUNCTIONALITY_SUPPORT_LOCAL_DATABASE", true
            );

        if (supported == false)
            disabledFunctionality_ |= LOCAL_DATABASE_FUNCTIONALITY;

        supported =
            configFile.getBooleanWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_FUNCTIONALITY_SUPPORT_PACKAGES", true
            );

        if (supported == false)
            disabledFunctionality_ |= PACKAGES_FUNCTIONALITY;

        supported =
            configFile.getBooleanWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_FUNCTIONALITY_SUPPORT_SESSION_MANAGER", true
            );

        if (supported == false)
            disabledFunctionality_ |= SESSION_MANAGER_FUNCTIONALITY;

        globalSection = "!VTI_CFGSECT_HOST_FUNCTION_NAMES";

        // Each default matches the field's initial value, so the function names are the same
        // whether or not this method has run.
        heartbeatFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_HEARTBEAT_FUNCTION_NAME", "/SKY/VTI_HEARTBEAT"
            );

        ldbDownloadFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_LDB_DOWNLOAD_FUNCTION_NAME",
                "/SKY/VTI_DOWNLOAD_LOCAL_DATA"
            );

        ldbRefreshFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_LDB_REFRESH_FUNCTION_NAME",
                "/SKY/VTI_REFRESH_LOCAL_DATA"
            );

        ldbUploadFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_LDB_UPLOAD_FUNCTION_NAME",
                "/SKY/VTI_UPLOAD_LOCAL_DATA"
            );

        relayConnectionsFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_RELAY_CONNECTIONS_FUNCTION_NAME",
                "/SKY/JAVA_RELAY_CONNECTIONS"
            );

        selectBinaryFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_SELECT_BINARY_FUNCTION_NAME",
                "/SKY/VTI_SELECT_BINARY_DATA"
            );

        selectDefinitionsFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_SELECT_DEFINITIONS_FUNCTION_NAME",
                "/SKY/VTI_SELECT_DEFINITIONS"
            );

        selectFunctionDataFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_SELECT_FUNCTION_DATA_FUNCTION_NAME",
                "/SKY/VTI_SELECT_FUNCTION_DATA"
            );

        selectPackageFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_SELECT_PACKAGE_FUNCTION_NAME",
                "/SKY/VTI_SELECT_PACKAGE"
            );

        selectPackagesFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_SELECT_PACKAGES_FUNCTION_NAME",
                "/SKY/VTI_SELECT_PACKAGES"
            );

        selectTimestampsFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_SELECT_TIMESTAMPS_FUNCTION_NAME",
                "/SKY/VTI_SELECT_TIMESTAMPS"
            );

        sessionManagerFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_SESSION_MANAGER_FUNCTION_NAME",
                "/SKY/VTI_SESSION_MANAGER"
            );

        transportFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_TRANSPORT_FUNCTION_NAME",
                "/SKY/VTI_TRANSPORT_FUNCTION"
            );

        updateMd5HashFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_UPDATE_MD5_HASH_FUNCTION_NAME",
                "/SKY/VTI_UPDATE_MD5_HASH"
            );

        updatePackageStatusFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_UPDATE_PACKAGE_STATUS_FUNCTION_NAME",
                "/SKY/VTI_UPDATE_PACKAGE_STATUS"
            );

        uploadBinaryDataFunctionName_ =
            configFile.getStringWithGlobalDefault
            (
                globalSection, application,
                "!VTI_CFGKEY_UPLOAD_BINARY_DATA_FUNCTION_NAME",
                "/SKY/VTI_UPLOAD_BINARY_DATA"
            );

        // Unlike the surrounding settings, this flag and the two handler limits are read from the
        // application section alone, with no global fallback.
        useTransferFields_ =
            configFile.getBoolean
            (
                application, "!VTI_CFGKEY_USE_TRANSFER_FIELDS", false
            );

        //  Check and retrieve handler related parameters.

        minimumHandlers =
            configFile.getInteger
            (
                application, "!VTI_CFGKEY_MINIMUM_NUMBER_HANDLERS", 0
            );

        // Both limits default to 0. That means no minimum pool and, as process treats 0, no
        // maximum.
        maximumHandlers =
            configFile.getInteger
            (
                application, "!VTI_CFGKEY_MAXIMUM_NUMBER_HANDLERS", 0
            );

        //  Look for custom function exits specified in the application's section.
        //  The keyword is the custom function prefix, an optional colon and the
        //  RFC function name; the value is the name of the exit class.

        ConfigSection configSection = configFile.getSection(application);

        if (configSection != null)
        {
            String keyPrefix = Resources.get("VTI_CFGKEY_CUSTOM_FUNCTION");
            int keyPrefixLength = keyPrefix.length();

            for (int configItemIndex = 0; configItemIndex < configSection.getItemCount();
                 configItemIndex++)
            {
                ConfigItem configItem = configSection.getItemAt(configItemIndex);

                String configKeyword = configItem.getKeyword();

                // Requiring the keyword to be longer than the prefix guarantees a non-empty
                // suffix, so charAt(0) below cannot fail.
                if ((configKeyword.length() <= keyPrefixLength) ||
                    (configKeyword.startsWith(keyPrefix) == false))
                    continue;

                String keywordSuffix = configKeyword.substring(keyPrefixLength);

                // "<prefix>:NAME" and "<prefix>NAME" both register NAME. A bare "<prefix>:" is
                // skipped.
                if (keywordSuffix.charAt(0) == ':')
                {
                    if (keywordSuffix.length() == 1)
                        continue;

                    keywordSuffix = keywordSuffix.substring(1);
                }

                String className = configItem.getValue();

                //  Attempt to instantiate the class refered to in the configuration.

                Throwable caughtThrowable = null;

                try
                {
                    // The class is instantiated here only to check that it loads and extends
                    // VtiHostCustomFunctionExit. The instance is dropped and only the class name
                    // is kept, and newInstance needs an accessible no-argument constructor.
                    Object instance = Class.forName(className).newInstance();

                    if ((instance instanceof VtiHostCustomFunctionExit) == false)
                        Log.abort
                        (
                            "!VTI_MSGFMT_WRONG_ANCESTOR", className,
                            "au.com.velvaza.vti.VtiHostCustomFunctionExit"
                        );
                }
                catch (NoClassDefFoundError ncdfe)
                {
                    // NoClassDefFoundError is an Error rather than an Exception, so it needs its
                    // own catch to be reported through the same message.
                    caughtThrowable = ncdfe;
                }
                catch (Exception e)
                {
                    caughtThrowable = e;
                }

                if (caughtThrowable != null)
                {
                    Log.abort
                    (
                        "!VTI_MSGFMT_HOST_CUSTOM_FUNCTION_EXIT_LOAD", className,
                        caughtThrowable
                    );
                }

                // Hashtable.put replaces an earlier entry, so if two keywords reduce to the same
                // name, the later item in the section wins. Entries are never removed, so repeated
                // calls add to the map.
                customFunctions.put(keywordSuffix, className);
            }
        }

        //  Check for general settings.

        forceHostScreenLineConversion_ =
            configFile.getBooleanWithGlobalDefault
            (
                "!VTI_CFGSECT_GENERAL", application,
                "!VTI_CFGKEY_FORCE_HOST_SCREEN_LINE_CONVERSION", false
            );

        hostRelayUpdate_ =
            configFile.getBooleanWithGlobalDefault
            (
                "!VTI_CFGSECT_GENERAL", application,
                "!VTI_CFGKEY_HOST_RELAY_UPDATE", true
            );

        // The interval is in seconds. The default of 60 * 60 is one hour and matches the field's
        // initial value.
        hostRelayRetryInterval =
            configFile.getIntegerWithGlobalDefault
            (
                "!VTI_CFGSECT_GENERAL", application,
                "!VTI_CFGKEY_HOST_RELAY_RETRY_INTERVAL", 60 * 60
            );
    }

    /**
      * Performs regular processing on the interface.
      */
    public final void process()
    {
        // handlers is only replaced while handlerLock is held, and addHandler and removeHandler
        // are reached only from here. Growing, shrinking and wakeUpHandlers therefore never
        // overlap on the array.
        synchronized (handlerLock)
        {
            //  Discard any dead handlers.

            int handlerIndex = handlers.length;

            // Walking backwards keeps the indices still to be visited valid after removeHandler
            // shrinks the array.
            while (handlerIndex-- > 0)
            {
                if (handlers[handlerIndex].isAlive() == false)
                    removeHandler(handlerIndex);
            }

            //  Add a handler if there are fewer than the minimum.

            if (handlers.length < minimumHandlers)
            {
                // At most one handler is added per call. The early return skips the busy
                // statistics, and the reset makes the larger pool start a fresh 50-round count.
                addHandler();

                resetBusyStatistics();

                return;
            }

            //  Unless the maximum has been reached, add a handler if more
            //  requests are pending than there are handlers not ready or busy.

            if ((maximumHandlers <= 0) || (maximumHandlers > handlers.length))
            {
                // This point is reached only when the maximum is zero or less, or is not yet
                // reached. A maximum of zero or less places no upper limit on the pool.
                int notReadyCount = 0;

                handlerIndex = handlers.length;

                while (handlerIndex-- > 0)
                {
                    if ((handlers[handlerIndex].isReady() == false) ||
                        (handlers[handlerIndex].isBusy()))
                        notReadyCount++;
                }

                // A handler counts as unavailable if it is not ready or is busy. Example: with
                // three handlers, one not ready and one busy, notReadyCount is 2, so three pending
                // requests cause a new handler.
                if (pendingRequests.size() > notReadyCount)
                {
                    addHandler();

                    resetBusyStatistics();

                    return;
                }
            }

            //  Add any ready handlers to the ready counter, and the busy
            //  ones among them to the busy counter.

            handlerIndex = handlers.length;

            // The counters accumulate over up to 50 calls, so the ratio below reflects all of
            // those rounds rather than one snapshot.
            while (handlerIndex-- > 0)
            {
                if (handlers[handlerIndex].isReady())
                {
                    readyHandlerCount++;

                    if (handlers[handlerIndex].isBusy())
                        busyHandlerCount++;
                }
            }

            statisticsCounter++;

            //  Every 50 rounds remove one handler above the minimum when no
            //  more than a third of the ready handlers were busy.

            if (statisticsCounter >= 50)
            {
                // Integer division rounds down. With 150 ready counts, 50 busy gives 33 and one
                // handler is removed, while 51 busy gives 34 and none is. The pool never shrinks
                // below the minimum, and readyHandlerCount > 0 keeps the division defined.
                if ((handlers.length > minimumHandlers) && (readyHandlerCount > 0) &&
                    ((busyHandlerCount * 100) / readyHandlerCount <= 33))
                    removeHandler();

                resetBusyStatistics();
            }
        }
    }

    /**
      * Checks whether the interface has any custom function exits defined.
      *
      * @return <code>true</code> if custom functions are defined, otherwise <code>false</code>.
      */
    public final boolean hasCustomFunctions()
    {
        if (customFunctions.size() <= 0)
            return false;

        return true;
    }

    /**
      * Downloads binary file contents from the host system.
      *
      * @param conn The host end of the jRFC connection.
      * @param fileName File to be selected.
      * @param offset Selection offset in bytes.
      * @param length Number of bytes to be selected.
      * @param adapterVersion Platform VTI adapter version.
      * @param compression Compression setting.
      * @param platformHostDivision Selection flag.
      * @param result Upon return contains the binary file contents that were selected.
      * @param dataProvided Upon return indicates whether data was provided.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void selectBinaryData
    (
        ObjectHandle conn, String fileName, int offset, int length, int adapterVersion,
        int compression, boolean platformHostDivision, ObjectHandle result, ObjectHandle dataProvided
    ) throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
        VtiHostInterfaceUnavailableException;

    /**
      * Selects installed VTI applications.
      *
      * @param conn The host end of the jRFC connection.
      * @param applications The list of available VTI applications.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void selectPackages(ObjectHandle conn, ObjectHandle applications)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Updates package status on the host system for a single VTI application.
      *
      * @param conn The host end of the jRFC connection.
      * @param status New activation status of the application.
      * @param application Name of the VTI application to be updated.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void updatePackageStatus(ObjectHandle conn, int status, java.lang.String application)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Returns the interrupt counter for interrupts to the heartbeat.
      *
      * @return The interrupt counter for heartbeat interrupts.
      */
    public final int getHeartbeatInterruptCount()
    {
        return heartbeatInterruptCount_;
    }

    /**
      * Interrupts the heartbeat without stopping the host system interface.
      * This method merely increments an interrupt counter.
      */
    public final synchronized void interruptHeartbeat()
    {
        // The method is synchronized so concurrent calls do not lose an increment. The counter
        // only ever increases.
        heartbeatInterruptCount_++;
    }

    /**
      * Gets the value of the <code>forceHostScreenLineConversion</code> flag.
      *
      * @return The state of the <code>forceHostScreenLineConversion</code> flag.
      */
    public final boolean getForceHostScreenLineConversionFlag()
    {
        return forceHostScreenLineConversion_;
    }

    /**
      * Creates a new instance of a VTI host interface.
      *
      * @param id Identifer for the new instance.
      */
    public VtiHostClientInterface(String id)
    {
        super(id);
    }

    /**
      * Gets the value of the <code>hostRelayUpdate</code> flag.
      *
      * @return The state of the <code>hostRelayUpdate</code> flag.
      */
    public final boolean getHostRelayUpdateFlag()
    {
        return hostRelayUpdate_;
    }

    /**
      * Gets the value of the <code>useTransferFields</code> flag.
      *
      * @return The state of the <code>useTransferFields</code> flag.
      */
    public final boolean getUseTransferFieldsFlag()
    {
        return useTransferFields_;
    }

    /**
      * Removes the specified stored request ID from the storage table.
      *
      * @param requestId The stored request ID to be removed.
      */
    public final void removeStoredRequestId(String requestId)
    {
        // removeElement matches by equals and drops only the first match, so one call removes one
        // copy of a duplicated ID.
        storedRequestIds.removeElement(requestId);
    }

    /**
      * Removes the last handler from the processing scheme.
      */
    private final void removeHandler()
    {
        // The last entry is the most recently added handler, so shrinking undoes growth in reverse
        // order.
        removeHandler(handlers.length - 1);
    }

    /**
      * Removes a handler from the processing scheme.
      *
      * @param index Index of the handler to be removed.
      */
    private final void removeHandler(int index)
    {
        //  Remove the specified handler from the list of installed handlers.

        int handlerCount = handlers.length;

        // Precondition: index lies within the current array. On an empty array the new length
        // would be -1 and the allocation throws.
        VtiClientRequestHandler[] newHandlers = new VtiClientRequestHandler[handlerCount - 1];

        int newHandlerIndex = 0;

        for (int oldHandlerIndex = 0; oldHandlerIndex < handlerCount; oldHandlerIndex++)
        {
            if (oldHandlerIndex != index)
            {
                newHandlers[newHandlerIndex] = handlers[oldHandlerIndex];

                newHandlerIndex++;
            }
        }

        // The replacement array is built before the handler is stopped, and handlers is swapped
        // only afterwards. The handler is therefore still listed while it is halted or finalised.
        VtiClientRequestHandler handler = handlers[index];

        // A handler whose thread is alive is halted. One whose thread has already ended only gets
        // finalise.
        if (handler.isAlive())
            handler.halt();
        else
            handler.finalise();

        //  Now that the tricky bit is behind us, replace the handlers
        //  array.

        handlers = newHandlers;
    }

    /**
      * Gets the name of the VTI definition selector function exit.
      *
      * @return The VTI definition selector function exit name.
      */
    public final String getSelectDefinitionsFunctionName()
    {
        return selectDefinitionsFunctionName_;
    }

    /**
      * Checks whether the interface supports or does not support a specified
      * functionality.
      *
      * @param functionalityFlag One of the <code>*_FUNCTIONALITY</code> flags.
      * @return <code>true</code> if the interface supports the functionality,
      *  otherwise <code>false</code>.
      */
    public final boolean supportsFunctionality(int functionalityFlag)
    {
        // Several flags may be OR'ed together, and the result is false if any of them is disabled.
        // Example: with BINARY_FILES disabled, 0x3 gives false. A flag of 0 always gives true.
        if ((disabledFunctionality_ & functionalityFlag) != 0)
            return false;

        return true;
    }

    /**
      * Uploads binary file contents to the host system.
      *
      * @param conn The host end of the jRFC connection.
      * @param binaryFile Details of the binary file to be updated.
      * @param data Chunk of data containing the binary file contents.
      * @param offset Offset of the data within the binary file.
      * @param dataLength Used data length in bytes.
      * @param lastChunk If <code>true</code> no more chunks follow from this source file.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void uploadBinaryData(ObjectHandle conn, VtiBinaryFile binaryFile, byte[] data, int offset, int dataLength, boolean lastChunk)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Sends to the host system a call which does not conform to the normal function
      * calls defined in the interface.
      *
      * @param conn The host end of the jRFC connection.
      * @param rfcFunction Name of the function to be called.
      * @param data Data to be sent.
      * @param table Table data for the call.
      * @param dataProvided Indicates whether data is supplied.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void makeCallToHost(ObjectHandle conn, String rfcFunction, ObjectHandle data, ObjectHandle table, ObjectHandle dataProvided)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Processes the specified session request at the host end of the jRFC connection.
      *
      * @param conn The host end of the jRFC connection.
      * @param request The request to be processed.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceStoredTransactionException If stored transaction processing is
      *  required.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void processSessionRequest(ObjectHandle conn, VtiSessionRequest request)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceStoredTransactionException, VtiHostInterfaceUnavailableException;

    /**
      * Adds the specified stored request ID to the storage table in sorted
      * position.  IDs without an underscore separating two parts are ignored.
      *
      * @param requestId The stored request ID to be added.
      */
    public final void queueStoredRequestId(String requestId)
    {
        String majorCode, minorCode;

        int splitPos = requestId.indexOf('_');

        // The underscore must have at least one character before it and one after it. IDs such as
        // "_5", "12_" and "125" are dropped without being stored.
        if ((splitPos > 0) && (splitPos < (requestId.length() - 1)))
        {
            majorCode = requestId.substring(0, splitPos);
            minorCode = requestId.substring(splitPos + 1);
        }
        else
            return;

        // A single leading letter is ignored for ordering, so "X12" and "12" rank the same. A
        // one-character major such as "X" is kept whole.
        if ((majorCode.length() > 1) && Character.isLetter(majorCode.charAt(0)))
            majorCode = majorCode.substring(1);

        //  Request IDs are kept in ascending order.  Work out where to locate
        //  this one by a linear search from the end.

        int tableIndex = storedRequestIds.size() - 1;

        // The scan walks back past every stored ID that ranks after the new one or equals it, so a
        // duplicate is inserted ahead of its existing copies rather than rejected. Example: with
        // "7_1" and "7_3" stored, "X7_2" strips to major "7", passes over "7_3", stops at "7_1"
        // and is inserted at index 1.
        for (; tableIndex >= 0; tableIndex--)
        {
            String storedRequestId = (String)storedRequestIds.elementAt(tableIndex);

            // Every stored ID passed the underscore check at the top of this method before it was
            // inserted, so splitPos is never -1 here.
            splitPos = storedRequestId.indexOf('_');

            String storedMajor = storedRequestId.substring(0, splitPos);
            String storedMinor = storedRequestId.substring(splitPos + 1);

            if ((storedMajor.length() > 1) && Character.isLetter(storedMajor.charAt(0)))
                storedMajor = storedMajor.substring(1);

            // Major parts are compared after any leading letter is stripped. A stored major that
            // is shorter, or of equal length and lower as text, ends the scan, so the new ID goes
            // straight after it.
            int majorCompare = storedMajor.compareTo(majorCode);

            if ((storedMajor.length() < majorCode.length()) ||
                ((storedMajor.length() == majorCode.length()) && (majorCompare < 0)))
                break;
            else if ((storedMajor.length() > majorCode.length()) || (majorCompare > 0))
                continue;

            int minorCompare = storedMinor.compareTo(minorCode);

            // Minor parts are compared the same way. A stored minor is passed over only when it is
            // longer than the new one, or of equal length and not lower as text.
            if ((storedMinor.length() > minorCode.length()) ||
                ((storedMinor.length() == minorCode.length()) && (minorCompare >= 0)))
                continue;

            break;
        }

        // tableIndex is -1 when the scan ran off the front, which puts the ID at index 0. The ID
        // is stored as given, with its leading letter.
        storedRequestIds.insertElementAt(requestId, tableIndex + 1);
    }

    /**
      * Selects installed VTI function definitions and/or control data.
      *
      * @param conn The host end of the jRFC connection.
      * @param applicationVersion The version of the application which should be selected.
      * @param selectText Indicates whether text data should be selected.
      * @param selectControl Indicates whether control data should be selected.
      * @param selectAll Indicates whether all definitions should be selected.
      * @param functionIds Upon return contains the function IDs.
      * @param markers Upon return contains the markers.
      * @param names Upon return contains the RFC function names.
      * @param texts Upon return contains the texts.
      * @param controls Upon return contains the control data.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void selectDefinitions
    (
        ObjectHandle conn, int applicationVersion, int selectText,
        int selectControl, boolean selectAll, ObjectHandle functionIds, ObjectHandle markers,
        ObjectHandle names, ObjectHandle texts, ObjectHandle controls
    ) throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
        VtiHostInterfaceUnavailableException;
    /**
      * Calls a custom function exit instead of the normal function.
      *
      * @param rfcFunction The RFC function that has been called.
      * @param inputParameters Input parameters provided to the function.
      * @param outputParameters Output parameters returned from the function.
      * @param tables Table parameters returned by reference from the function.
      * @return If a matching exit was found and caled the return value is <code>true</code>,
      * otherwise it is <code>false</code>.
      * @throws VtiHostInterfaceProcessingException If a problem occurs during processing.
      */
    public final boolean callCustomFunction
    (
        String rfcFunction, ObjectHandle inputParameters, ObjectHandle outputParameters,
        ObjectHandle tables
    ) throws VtiHostInterfaceProcessingException
    {
        //  Get the function exit that's to be called.

        String customExitName = (String)customFunctions.get(rfcFunction);

        // A false return means no exit is registered under this exact function name.
        if (customExitName == null)
            return false;

        //  Attempt to instantiate the class refered to in the configuration.

        Throwable caughtThrowable = null;

        VtiHostCustomFunctionExit customExit = null;

        try
        {
            // A fresh instance is made on every call. Exits keep no state between calls, and
            // concurrent calls do not share an instance.
            Object instance = Class.forName(customExitName).newInstance();

            if ((instance instanceof VtiHostCustomFunctionExit) == false)
                throw new VtiHostInterfaceProcessingException
                (
                    "!VTI_MSGFMT_WRONG_ANCESTOR", customExitName,
                    "au.com.velvaza.vti.VtiHostCustomFunctionExit"
                );

            customExit = (VtiHostCustomFunctionExit)instance;
        }
        catch (NoClassDefFoundError ncdfe)
        {
            caughtThrowable = ncdfe;
        }
        catch (Exception e)
        {
            caughtThrowable = e;
        }

        if (caughtThrowable != null)
        {
            // Unlike in setFromConfigFile, a load failure here is thrown back to the caller, and
            // the caught cause is not attached.
            throw new VtiHostInterfaceProcessingException
            (
                "!VTI_MSGFMT_HOST_CUSTOM_FUNCTION_EXIT_LOAD"
            );
        }

        //  Finally we can make the call.

        try
        {
            // The handles must hold arrays of exactly these types. Anything else fails the cast
            // and is rethrown by the Throwable catch below as a processing exception.
            SapRfcParameter[] input = (SapRfcParameter[])inputParameters.get();
            SapRfcParameter[] output = (SapRfcParameter[])outputParameters.get();
            SapRfcTable[] result = (SapRfcTable[])tables.get();

            // The exit's name, interface, parameters and tables are all set before execute runs.
            customExit.setFunctionName(rfcFunction);
            customExit.setHostInterface(this);
            customExit.setInputParameters(input);
            customExit.setOutputParameters(output);
            customExit.setTables(result);

            customExit.execute();
        }
        catch (ThreadDeath td)
        {
            //  Let thread death propagate instead of being wrapped
            //  by the catch-all below.

            throw td;
        }
        catch (VtiExitException se)
        {
            // Errors reported by the exit are logged without the class name. Any other throwable
            // is logged with it in the next catch.
            Log.error("!VTI_MSGFMT_HOST_CUSTOM_FUNCTION_EXIT_ERROR", se);

            throw new VtiHostInterfaceProcessingException(se);
        }
        catch (Throwable t)
        {
            Log.error("!VTI_MSGFMT_HOST_CUSTOM_FUNCTION_EXIT_UNCAUGHT_EX", customExitName, t);

            throw new VtiHostInterfaceProcessingException(t);
        }

        return true;
    }

    /**
      * Selects an installed VTI function definition and/or control data from
      * the specified installed VTI application and function.
      *
      * @param conn The host end of the jRFC connection.
      * @param application The application to be selected.
      * @param function The function to be selected.
      * @param selectData Controls which of the function data should be returned.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void selectFunctionData(ObjectHandle conn, VtiApplicationVersion application, VtiFunction function, int selectData)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Gets the number of requests in the stored request buffer.
      *
      * @return The number of requests in the stored request buffer.
      */
    public final int getStoredRequestCount()
    {
        return storedRequestIds.size();
    }

    /**
      * Gets the interval between attempts to reestablish the host system connection.
      *
      * @return The number of seconds to wait before reestablishing the host system connection.
      */
    public final int getHostRelayRetryInterval()
    {
        return hostRelayRetryInterval;
    }

    /**
      * Processes local database records with the host system.
      *
      * @param conn The host end of the jRFC connection.
      * @param localDatabaseRecords Details of the local database records to be
      *  processed.
      * @param opCode Operation code describing the operation to be performed.
      * @throws VtiHostInterfaceProcessingException If the method is not supported.
      * @throws VtiHostInterfaceRfcException If a jRFC exception occurs.
      * @throws VtiHostInterfaceUnavailableException If the host system is unavailable.
      */
    public abstract void ldbProcess(ObjectHandle conn, ObjectHandle localDatabaseRecords, int opCode)
        throws VtiHostInterfaceProcessingException, VtiHostInterfaceRfcException,
            VtiHostInterfaceUnavailableException;

    /**
      * Resets busy statistics.
      */
    private final void resetBusyStatistics()
    {
        // This is called after a handler is added and after each 50-round evaluation. The next
        // busy ratio then starts from zero.
        statisticsCounter = 0;

        readyHandlerCount = 0;

        busyHandlerCount = 0;
    }
}
