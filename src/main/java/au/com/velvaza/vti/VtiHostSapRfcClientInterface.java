/*
 * Connects this program to a SAP system over RFC and carries out its host operations there, with
 * settings read from a configuration file. Most operations follow one pattern: a VtiHostParameters
 * "_Send" call fills three ObjectHandles with import parameters, export parameters and tables,
 * invokeFunction passes them to a custom function handler or to makeRfcCall, and a matching
 * "_Receive" call reads the arrays back into the caller's objects. makeRfcCall opens a connection
 * through connect whenever the resource has no live one, stores the new resource in the caller's
 * handle, and reconnects once when a call over an already open connection fails. connect runs a
 * VtiHostSapRfcConnectionMaker thread and polls it until it succeeds, fails, times out, the server
 * finishes or heartbeatInterruptCount_ changes. connectedToHost_ is written only by heartbeat and
 * read by isConnectedToHost.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.saprfc.SapRfcClientConnection;
import au.com.velvaza.ecssdk.saprfc.SapRfcConnectionOptions;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.saprfc.xml.SapResult;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcDirectionalParameter;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 *	This class implements the host interface abstraction class for a SAP RFC
 *	client interface by using a SAP RFC connection.
 */
public final class VtiHostSapRfcClientInterface
	extends VtiHostClientInterface
{
	/**
	 * Reads the connection keys for one interface section and builds an instance from them, then
	 * calls setFromConfigFile on it for the remaining settings. Only one group of location keys is
	 * read, chosen by the load-balancer flag, so a section set up for a direct host needs no
	 * load-balancer keys, and the reverse. Keys read with a default fall back to it: the
	 * destination to "VTI", the language to "E", and the trace level and connection timeout to 0.
	 */
	public static final VtiHostSapRfcClientInterface makeFromConfigFile(
		ConfigFile configFile, String hostInterfaceName,
		String hostInterfaceType)
		throws ConfigException
	{
		//	Read common SAP RFC properties, then the client/load-balanced
		//	properties, then the non-common VTI SAP RFC properties and the
		//	common VTI properties.
		String destination = configFile.getString(hostInterfaceName,
			"!VTI_CFGKEY_SAP_DESTINATION", "VTI");
		String client = configFile.getString(hostInterfaceName,
			"!VTI_CFGKEY_SAP_CLIENT");
		String user = configFile.getString(hostInterfaceName,
			"!VTI_CFGKEY_SAP_USER");
		String password = configFile.getString(hostInterfaceName,
			"!VTI_CFGKEY_SAP_PASSWORD");
		boolean useLoadBalancer = configFile.getBoolean(hostInterfaceName,
			"!VTI_CFGKEY_SAP_USE_LB");
		String lbHost;
		String lbSystem;
		String lbGroup;
		String host;
		int systemNumber;
		if (useLoadBalancer)
		{
			lbHost = configFile.getString(hostInterfaceName,
				"!VTI_CFGKEY_SAP_LB_HOST");
			lbSystem = configFile.getString(hostInterfaceName,
				"!VTI_CFGKEY_SAP_LB_SYSTEM");
			lbGroup = configFile.getString(hostInterfaceName,
				"!VTI_CFGKEY_SAP_LB_GROUP");
			// The direct-host values are placeholders here, because getHost, getSystem and connect
			// read host_ and systemNumber_ only when useLoadBalancer_ is false.
			host = "";
			systemNumber = 0;
		}
		else
		{
			// The load-balancer values are placeholders here, because lbHost_, lbSystem_ and
			// lbGroup_ are read only when useLoadBalancer_ is true.
			lbHost = "";
			lbSystem = "";
			lbGroup = "";
			host = configFile.getString(hostInterfaceName,
				"!VTI_CFGKEY_SAP_HOST");
			systemNumber = configFile.getInteger(hostInterfaceName,
				"!VTI_CFGKEY_SAP_SYSTEM");
		}
		String language = configFile.getString(hostInterfaceName,
			"!VTI_CFGKEY_SAP_LANGUAGE", "E");
		int traceLevel = configFile.getInteger(hostInterfaceName,
			"!VTI_CFGKEY_SAP_TRACE_LEVEL", 0);
		// The Unicode and JNI logging flags are read with getBooleanWithGlobalDefault, which is
		// also given the general section, and both default to false.
		boolean unicodeEnabled = configFile.getBooleanWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", hostInterfaceName,
			"!VTI_CFGKEY_UNICODE_ENABLED", false);
		boolean jniLogging = configFile.getBooleanWithGlobalDefault(
			"!VTI_CFGSECT_GENERAL", hostInterfaceName,
			"!VTI_CFGKEY_JNI_LOGGING", false);
		// The timeout is in seconds. With the default of 0, connect waits for the connection
		// thread with no deadline.
		int connectionTimeout = configFile.getInteger(hostInterfaceName,
			"!VTI_CFGKEY_SAP_CONNECTION_TIMEOUT", 0);
		VtiHostSapRfcClientInterface sapRfcClientInterface =
			new VtiHostSapRfcClientInterface(
			hostInterfaceType, destination, client, user, password,
			useLoadBalancer, lbHost, lbSystem, lbGroup, host, systemNumber,
			language, traceLevel, unicodeEnabled, jniLogging, connectionTimeout);
		// The object has to exist before setFromConfigFile can be called on it. That is why the
		// constructor runs first and the instance is returned only after both steps have finished.
		sapRfcClientInterface.setFromConfigFile(configFile, hostInterfaceName);
		return sapRfcClientInterface;
	}


	/**
	 *	This constructor takes all of the required settings for a SAP RFC
	 *	client constructor.
	 */
	public VtiHostSapRfcClientInterface(String identifier,
		String destination, String client, String user, String password,
		boolean useLoadBalancer, String lbHost, String lbSystem, String lbGroup,
		String host, int systemNumber, String language, int traceLevel,
		boolean unicodeEnabled, boolean jniLogging, int connectionTimeout)
	{
		// The factory passes the interface type as this identifier.
		super(identifier);
		//
		//	Initialize the instance variables.
		//
		destination_ = destination;
		client_ = client;
		user_ = user;
		password_ = password;
		useLoadBalancer_ = useLoadBalancer;
		lbHost_ = lbHost;
		lbSystem_ = lbSystem;
		lbGroup_ = lbGroup;
		host_ = host;
		systemNumber_ = systemNumber;
		traceLevel_ = traceLevel;
		language_ = language;
		unicodeEnabled_ = unicodeEnabled;
		jniLogging_ = jniLogging;
		connectionTimeout_ = connectionTimeout;
		// The interface counts as not connected until a heartbeat reaches the host.
		connectedToHost_ = false;
		// heartbeat increments the counter before sending it, so the first heartbeat sends 1.
		heartbeatCount_ = 0;
	}


	/**
	 * Closes the resource's contents only when they are a SapRfcClientConnection. Null contents or
	 * contents of any other type are left alone.
	 */
	public final void releaseResource(VtiHostInterfaceResource resource)
	{
		Object contents = resource.getContents();
		if (contents != null && contents instanceof SapRfcClientConnection)
			((SapRfcClientConnection)contents).close();
	}


	/**
	 * Builds the status parameters and invokes the update function. There is no receive step, so
	 * anything the host exports is ignored. Exceptions from the send step are not wrapped and
	 * propagate unchanged.
	 */
	public final void updatePackageStatus(ObjectHandle resourceHandle,
		int newStatus, String statusMessage)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		VtiHostParameters.updatePackageStatus_Send(this, newStatus,
			statusMessage, importParameters, exportParameters, tables);
		invokeFunction(resourceHandle, updatePackageStatusFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
	}


	/**
	 * Exceptions from the send and receive steps are wrapped in
	 * VtiHostInterfaceProcessingException. Exceptions from invokeFunction pass through with their
	 * own types, so callers can tell an RFC failure or an unavailable host from a local data
	 * problem.
	 */
	public final void selectPackages(ObjectHandle resourceHandle,
		ObjectHandle selectPackagesResultsHandle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.selectPackages_Send(importParameters,
				exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, selectPackagesFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		// The arrays are taken from the handles only after the call, so selectPackages_Receive
		// sees whatever a custom function handler stored in the handles.
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.selectPackages_Receive(this,
				selectPackagesResultsHandle, importParams, exportParams,
				tablesArray);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Reports the outcome of the most recent heartbeat only, not the state of any particular
	 * connection. It is false until a heartbeat succeeds, and it becomes false again when one
	 * fails.
	 */
	public final boolean isConnectedToHost()
	{
		return connectedToHost_;
	}


	/**
	 * Runs an RFC described by an XML request and attaches the results to it as a SapResponse.
	 * Parameters are sorted by direction, so with A marked 1, B marked 3 and C marked 2 the import
	 * array is [A, B] and the export array is [B, C]. A parameter with any other direction value
	 * is not sent. Custom function handlers are always allowed here, whatever
	 * allowInternalCustomFunctions_ says.
	 */
	public final void processXmlRequest(ObjectHandle resourceHandle,
		VtiXmlRequest xmlRequest) throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceStoredTransactionException,
		VtiHostInterfaceUnavailableException
	{
		SapRequest sapRequest = xmlRequest.getSapRequest();
		String functionName = sapRequest.getFunctionName();
		SapRfcDirectionalParameter[] directionalParameters =
			sapRequest.getDirectionalParameters();
		// The arrays start empty and grow by one element per parameter. A request with no
		// directional parameters still makes the call, with all arrays empty.
		SapRfcParameter[] parameters = new SapRfcParameter[0];
		SapRfcParameter[] exportParameters = new SapRfcParameter[0];
		SapRfcTable[] tables = new SapRfcTable[0];
		SapRfcTable[] exportTables = new SapRfcTable[0];
		for (int i = 0; i < directionalParameters.length; i++)
		{
			SapRfcDirectionalParameter directionalParameter =
				directionalParameters[i];
			Object parameter = directionalParameter.getParameter();
			int direction = directionalParameter.getDirection();
			if (parameter instanceof SapRfcParameter)
			{
				SapRfcParameter sapRfcParameter = (SapRfcParameter)parameter;
				//	1 = import only, 2 = export only, 3 = import and export.
				switch (direction)
				{
				case 1:
					parameters = addToParameterArray(parameters,
						sapRfcParameter);
					break;
				case 2:
					exportParameters = addToParameterArray(exportParameters,
						sapRfcParameter);
					break;
				case 3:
					parameters = addToParameterArray(parameters,
						sapRfcParameter);
					exportParameters = addToParameterArray(exportParameters,
						sapRfcParameter);
					break;
				}
			}
			else if (parameter instanceof SapRfcTable)
			{
				SapRfcTable sapRfcTable = (SapRfcTable)parameter;
				// Every table is sent with the call, whatever its direction. Only tables marked 2
				// or 3 are also collected for the response.
				tables = addToTableArray(tables, sapRfcTable);
				switch (direction)
				{
				case 2:
				case 3:
					exportTables = addToTableArray(exportTables, sapRfcTable);
					break;
				}
			}
		}
		ObjectHandle importParametersHandle = new ObjectHandle(parameters);
		ObjectHandle exportParametersHandle =
			new ObjectHandle(exportParameters);
		ObjectHandle tablesHandle = new ObjectHandle(tables);
		// The true argument lets custom function handlers answer this request even if
		// allowInternalCustomFunctions_ is false.
		invokeFunction(resourceHandle, functionName, importParametersHandle,
			exportParametersHandle, tablesHandle, true);
		SapRfcParameter[] returnedParameters =
			(SapRfcParameter[])exportParametersHandle.get();
		SapRfcTable[] returnedTables = (SapRfcTable[])tablesHandle.get();
		// The response carries the export parameters read back from the handle after the call,
		// together with the tables marked with direction 2 or 3.
		xmlRequest.setSapResponse(new SapResponse(new SapResult(false,
			returnedParameters, exportTables)));
	}


	/**
	 * Fetches one part of a stored document through the binary select function.
	 * selectBinaryData_Receive is given the temporary file handles to fill, and the zip handle is
	 * passed along with autoZipExtract.
	 */
	public final void selectBinaryData(ObjectHandle resourceHandle,
		String documentId, int documentPart, int fileSize, int numBlocks,
		int totalSize, boolean autoZipExtract, ObjectHandle tempFileHandle,
		ObjectHandle zipTempFileHandle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.selectBinaryData_Send(this, documentId,
				documentPart, fileSize, numBlocks, totalSize, autoZipExtract,
				importParameters, exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, selectBinaryFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.selectBinaryData_Receive(this,
				tempFileHandle, zipTempFileHandle, importParams, exportParams,
				tablesArray);
		}
		catch (Exception e)
		{
			// A VtiHostInterfaceProcessingException thrown by the receive step is rethrown as it
			// is, so it is not wrapped a second time. Any other exception is wrapped.
			if (e instanceof VtiHostInterfaceProcessingException)
				throw (VtiHostInterfaceProcessingException)e;
			else
				throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * The same VtiPackage supplies the send parameters and receives the results, so the caller
	 * reads the results from the object it passed in.
	 */
	public final void selectPackage(ObjectHandle resourceHandle,
		VtiPackage xmlPackage)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.selectPackage_Send(this, xmlPackage,
				importParameters, exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, selectPackageFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.selectPackage_Receive(this, xmlPackage,
				importParams, exportParams, tablesArray);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Sends a binary file's hash details through the MD5 update function. There is no receive
	 * step, and exceptions from updateMd5Hash_Send propagate without being wrapped.
	 */
	public void updateMd5Hash(ObjectHandle resourceHandle,
		VtiBinaryFile binaryFile)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		VtiHostParameters.updateMd5Hash_Send(this, binaryFile,
			importParameters, exportParameters, tables);
		invokeFunction(resourceHandle, updateMd5HashFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
	}


	/**
	 *	This method returns the client.
	 */
	public final String getClient()
	{
		return client_;
	}


	/**
	 * With the load balancer, returns the configured system string as it is. Otherwise, converts
	 * the integer system number to text and pads it with '0' to a width of 2 using
	 * StringUtil.stringPad.
	 */
	public final String getSystem()
	{
		if (useLoadBalancer_)
			return lbSystem_;
		else
		{
			String systemString = Converter.integerToString(systemNumber_);
			systemString = StringUtil.stringPad(systemString, 2, '0');
			return systemString;
		}
	}


	/**
	 *	This method returns the type name resource identifier.
	 */
	public final String getTypeNameResourceId()
	{
		return "VTI_LABEL_HOSTIF_TYPE_SAP_RFC_CLIENT";
	}


	/**
	 *	This method returns true if the resource is busy with something.
	 */
	public final boolean isBusy(VtiHostInterfaceResource resource)
	{
		// Contents that are null, or not a SapRfcClientConnection, are reported as not busy, so a
		// resource with no connection is never held up waiting.
		Object contents = resource.getContents();
		if (contents != null && contents instanceof SapRfcClientConnection)
		{
			SapRfcClientConnection clientConnection =
				(SapRfcClientConnection)contents;
			return clientConnection.isBusy();
		}
		else
			return false;
	}


	/**
	 * Asks the host to run the relay connections function and ignores anything it exports. The
	 * catch block rethrows the three declared exception types unchanged and wraps anything else,
	 * such as a runtime exception, in a processing exception.
	 */
	public final void relayConnections(ObjectHandle resourceHandle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		VtiHostParameters.relayConnections_Send(this, importParameters,
			exportParameters, tables);
		try
		{
			invokeFunction(resourceHandle, relayConnectionsFunctionName_,
				importParameters, exportParameters, tables,
				allowInternalCustomFunctions_);
		}
		catch (Exception e)
		{
			if (e instanceof VtiHostInterfaceProcessingException)
				throw (VtiHostInterfaceProcessingException)e;
			else if (e instanceof VtiHostInterfaceRfcException)
				throw (VtiHostInterfaceRfcException)e;
			else if (e instanceof VtiHostInterfaceUnavailableException)
				throw (VtiHostInterfaceUnavailableException)e;
			else
				throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Every operation reaches the host through this method. When custom functions are allowed,
	 * callCustomFunction gets the handles first, and a true result means the call was handled and
	 * the host is never contacted. Otherwise, the arrays currently in the handles are sent with
	 * makeRfcCall.
	 */
	private final void invokeFunction(ObjectHandle resourceHandle,
		String functionName, ObjectHandle importParamsHandle,
		ObjectHandle exportParamsHandle, ObjectHandle tablesHandle,
		boolean allowInternalCustomFunctionInvocation)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		boolean success = false;
		if (allowInternalCustomFunctionInvocation)
		{
			success = callCustomFunction(functionName, importParamsHandle,
				exportParamsHandle, tablesHandle);
		}
		if (!success)
		{
			//	No internal custom function handler handled the function
			//	call, or internal custom function handling is disabled, so
			//	call the host RFC connection.
			SapRfcParameter[] parameters =
				(SapRfcParameter[])importParamsHandle.get();
			SapRfcParameter[] exportParameters =
				(SapRfcParameter[])exportParamsHandle.get();
			SapRfcTable[] tables = (SapRfcTable[])tablesHandle.get();
			// The arrays held by the handles are passed on without being copied, so callers read
			// the same array objects back from the handles after the call.
			makeRfcCall(resourceHandle, functionName,
				parameters, exportParameters, tables);
		}
	}


	/**
	 *	This method returns the host name.
	 */
	public final String getHost()
	{
		// Returns the load-balancer host or the direct host, following the same flag that connect
		// uses to choose its connection options.
		if (useLoadBalancer_)
			return lbHost_;
		else
			return host_;
	}


	/**
	 *	This method makes a call to the host via the config settings provided to
	 *	the interface.
	 */
	public final void makeCallToHost(ObjectHandle resourceHandle,
		String functionName, ObjectHandle importParametersHandle,
		ObjectHandle exportParametersHandle, ObjectHandle tablesHandle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		// A public way into invokeFunction that follows the configured
		// allowInternalCustomFunctions_ setting. processXmlRequest and ldbProcess do not follow
		// it, because they always pass true.
		invokeFunction(resourceHandle, functionName, importParametersHandle,
			exportParametersHandle, tablesHandle, allowInternalCustomFunctions_);
	}


	/**
	 * Sends a session request to the session manager function and reads the answer back into the
	 * same request object. useTransferFields_ is passed to the send step. As in selectBinaryData,
	 * a processing exception from the receive step is rethrown without being wrapped again.
	 */
	public final void processSessionRequest(ObjectHandle resourceHandle,
		VtiSessionRequest sessionRequest)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceStoredTransactionException,
		VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.processSessionRequest_Send(this,
				sessionRequest, useTransferFields_, importParameters,
				exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, sessionManagerFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.processSessionRequest_Receive(this, sessionRequest,
				importParams, exportParams, tablesArray);
		}
		catch (Exception e)
		{
			if (e instanceof VtiHostInterfaceProcessingException)
				throw (VtiHostInterfaceProcessingException)e;
			else
				throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Makes the actual RFC call and handles connecting and reconnecting. The loop runs again only
	 * for two reasons: a retry after the heartbeat interrupt count has changed, or an error on a
	 * connection that was already open. After that reconnect justConnected is true, so a second
	 * error is thrown instead of starting another round. A call made on a fresh connection is
	 * therefore tried at most once per connection attempt.
	 */
	private final void makeRfcCall(ObjectHandle resourceHandle,
		String functionName, SapRfcParameter[] importParams,
		SapRfcParameter[] exportParams, SapRfcTable[] tables)
		throws VtiHostInterfaceRfcException,
		VtiHostInterfaceProcessingException, VtiHostInterfaceUnavailableException
	{
		//	Gain access to the connection to the host.
		VtiHostInterfaceResource hostConnectionResource =
			(VtiHostInterfaceResource)resourceHandle.get();
		SapRfcClientConnection clientConnection;
		if (hostConnectionResource == null)
			clientConnection = null;
		else
		{
			clientConnection =
				(SapRfcClientConnection)hostConnectionResource.getContents();
		}
		// Once set, justConnected stays true for the rest of this call. This is what limits
		// reconnects after RFC errors to one.
		boolean justConnected = false;
		for (;;)
		{
			//	Check if we don't have a connection. If not, then create one.
			if (clientConnection == null || !clientConnection.isConnected())
			{
				//	Remember the heartbeat interrupt count so that a failed
				//	connection is only retried if it changed meanwhile.
				int heartbeatInterruptCount = heartbeatInterruptCount_;
				//
				//	Try to make the connection - the connection cannot have
				//	a specific user or password in this case.
				//
				hostConnectionResource = connect(null, null);
				// The handle is updated before the null check. If connect fails, the caller's
				// handle is left holding null, and a later call starts with a new connection
				// attempt.
				resourceHandle.set(hostConnectionResource);
				if (hostConnectionResource == null)
				{
					//	Connection to the host could not be made, so fail.
					throw new VtiHostInterfaceUnavailableException();
				}
				//	Get the new instance of the client connection.
				clientConnection = (SapRfcClientConnection)
					hostConnectionResource.getContents();
				// connect only wraps a connection that reported isConnected, so this branch covers
				// a connection that dropped after that check. A change in the interrupt count
				// during connect itself normally makes connect return null instead, and that path
				// throws at the earlier check.
				if (clientConnection == null || !clientConnection.isConnected())
				{
					//	Check if the heartbeat interrupt count changed while
					//	connecting.
					if (heartbeatInterruptCount_ != heartbeatInterruptCount)
					{
						//	Retry the connection.
						continue;
					}
					//	Connection to the host could not be made, so fail.
					throw new VtiHostInterfaceUnavailableException();
				}
				justConnected = true;
			}
			//	Attempt to send the function call over the connection to the
			//	host.
			StringHandle exceptionStringHandle = new StringHandle();
			// The call succeeds when callReceive returns 0. A nonzero code comes with text in
			// exceptionStringHandle, and that text is used for the RFC exception.
			int errorCode = 0;
			try
			{
				errorCode = clientConnection.callReceive(functionName,
					importParams, exportParams, tables, exceptionStringHandle);
			}
			catch (UnsatisfiedLinkError ule)
			{
				// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch
				// clause. It is reported as a processing exception, just like exceptions thrown by
				// the native call.
				throw new VtiHostInterfaceProcessingException(ule);
			}
			catch (Exception e)
			{
				throw new VtiHostInterfaceProcessingException(e);
			}
			if (errorCode != 0)
			{
				// If a connection already open from an earlier call fails, it may be stale. It is
				// closed and the call is repeated once on a new connection. If a connection made
				// during this call fails, the host's error code and text are reported directly.
				if (justConnected)
					throw new VtiHostInterfaceRfcException(errorCode,
						exceptionStringHandle.get());
				else
				{
					//	Close the existing connection and retry the RFC call
					//	with a new one.
					clientConnection.close();
					// Setting the connection to null makes the next pass of the loop call connect.
					// That pass replaces the resource in the caller's handle.
					clientConnection = null;
					continue;
				}
			}
			// Success always leaves the loop here, and the results are read through the arrays
			// held by the caller's handles.
			return;
		}
	}


	/**
	 * Fetches a range of definitions, starting at firstDocument and covering numDocuments entries.
	 * receiveMode is used only by the receive step, which fills the definitions, fields, keys,
	 * indexes and object1008 handles.
	 */
	public final void selectDefinitions(ObjectHandle resourceHandle,
		int firstDocument, int numDocuments, int receiveMode,
		boolean isSystemLandscape,
		ObjectHandle definitionsHandle, ObjectHandle fieldsHandle,
		ObjectHandle keysHandle, ObjectHandle indexesHandle,
		ObjectHandle object1008Handle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.selectDefinitions_Send(this, firstDocument,
				numDocuments, isSystemLandscape, importParameters,
				exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, selectDefinitionsFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.selectDefinitions_Receive(this,
				definitionsHandle, fieldsHandle, keysHandle, indexesHandle,
				object1008Handle, firstDocument, numDocuments, receiveMode,
				isSystemLandscape, importParams, exportParams, tablesArray);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Returns a new array one element longer, with the new parameter at the end. The input array
	 * is not changed, which is why callers assign the result back. For example, [A, B] plus C
	 * gives [A, B, C]. Building an array of n entries this way copies on the order of n squared
	 * elements.
	 */
	private static final SapRfcParameter[] addToParameterArray(
		SapRfcParameter[] parameters, SapRfcParameter parameter)
	{
		int count = parameters.length;
		SapRfcParameter[] newParameters = new SapRfcParameter[count + 1];
		for (int i = 0; i < count; i++)
			newParameters[i] = parameters[i];
		newParameters[count] = parameter;
		return newParameters;
	}


	/**
	 * Fetches the data for one function of an application version. functionIndex is given only to
	 * the receive step, to say where the results belong.
	 */
	public final void selectFunctionData(ObjectHandle resourceHandle,
		VtiApplicationVersion applicationVersion, VtiFunction function,
		int functionIndex)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.selectFunctionData_Send(this, applicationVersion,
				function, importParameters, exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, selectFunctionDataFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.selectFunctionData_Receive(this,
				applicationVersion, function, functionIndex, importParams,
				exportParams, tablesArray);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Sends a heartbeat and records whether the host answered. The counter is incremented first,
	 * so successive heartbeats send 1, 2, 3 and so on. An exception from heartbeat_Send propagates
	 * before connectedToHost_ is touched. Any failure in invokeFunction sets connectedToHost_ to
	 * false before it is rethrown.
	 */
	public final void heartbeat(ObjectHandle resourceHandle,
		VtiHeartbeatInfo heartbeatInfo)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		heartbeatCount_++;
		VtiHostParameters.heartbeat_Send(this, heartbeatInfo,
			heartbeatCount_, null, importParameters, exportParameters, tables);
		try
		{
			invokeFunction(resourceHandle, heartbeatFunctionName_,
				importParameters, exportParameters, tables,
				allowInternalCustomFunctions_);
		}
		catch (Exception e)
		{
			connectedToHost_ = false;
			if (e instanceof VtiHostInterfaceProcessingException)
				throw (VtiHostInterfaceProcessingException)e;
			else if (e instanceof VtiHostInterfaceRfcException)
				throw (VtiHostInterfaceRfcException)e;
			else if (e instanceof VtiHostInterfaceUnavailableException)
				throw (VtiHostInterfaceUnavailableException)e;
			else
				throw new VtiHostInterfaceProcessingException(e);
		}
		// The flag is set as soon as the call succeeds, before heartbeat_Receive runs, so an error
		// in the receive step leaves it true.
		connectedToHost_ = true;
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		VtiHostParameters.heartbeat_Receive(this, heartbeatInfo,
			importParams, exportParams, tablesArray);
	}


	/**
	 * Runs a local database operation. The parameters are built first and do not depend on the
	 * mode; the mode then picks the function, so 2 selects download, 4 selects upload, and any
	 * other value, such as 0 or 3, selects refresh. Custom function handlers are always allowed
	 * for this operation.
	 */
	public final void ldbProcess(ObjectHandle resourceHandle,
		ObjectHandle ldbInformationHandle, int updateMode)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.ldbProcess_Send(this, ldbInformationHandle,
				useTransferFields_, importParameters, exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		//	Select the function name based on the update mode.
		String functionName;
		switch (updateMode)
		{
		case 2:
			functionName = ldbDownloadFunctionName_;
			break;
		case 4:
			functionName = ldbUploadFunctionName_;
			break;
		default:
			functionName = ldbRefreshFunctionName_;
			break;
		}
		invokeFunction(resourceHandle, functionName, importParameters,
			exportParameters, tables, true);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.ldbProcess_Receive(this, ldbInformationHandle,
				importParams, exportParams, tablesArray);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Works like addToParameterArray but for tables: it copies the tables into a new array one
	 * longer and puts the new table last, without changing the input array.
	 */
	private static final SapRfcTable[] addToTableArray(SapRfcTable[] tables,
		SapRfcTable table)
	{
		int count = tables.length;
		SapRfcTable[] newTables = new SapRfcTable[count + 1];
		for (int i = 0; i < count; i++)
			newTables[i] = tables[i];
		newTables[count] = table;
		return newTables;
	}


	/**
	 * Sends one block of a binary file, described by dataOffset and dataSize within data.
	 * firstBlock tells the send step whether this block begins the upload. The receive step then
	 * updates the VtiBinaryFile from the host's answer.
	 */
	public final void uploadBinaryData(ObjectHandle resourceHandle,
		VtiBinaryFile binaryFile, byte[] data, int dataOffset, int dataSize,
		boolean firstBlock)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.uploadBinaryData_Send(this, binaryFile, data,
				dataOffset, dataSize, firstBlock, importParameters,
				exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, uploadBinaryDataFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.uploadBinaryData_Receive(this, binaryFile,
				importParams, exportParams, tablesArray);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Asks for time stamps in the range from timeStampFrom to timeStampTo, and lets the receive
	 * step fill tostatHandle from the results.
	 */
	public final void selectTimeStamps(ObjectHandle resourceHandle,
		String timeStampFrom, String timeStampTo, ObjectHandle tostatHandle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		try
		{
			VtiHostParameters.selectTimeStamps_Send(this, timeStampFrom,
				timeStampTo, importParameters, exportParameters, tables);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
		invokeFunction(resourceHandle, selectTimestampsFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_);
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		try
		{
			VtiHostParameters.selectTimeStamps_Receive(this, tostatHandle,
				importParams, exportParams, tablesArray);
		}
		catch (Exception e)
		{
			throw new VtiHostInterfaceProcessingException(e);
		}
	}


	/**
	 * Opens a connection on a separate thread and returns it wrapped in a resource, or null on any
	 * failure. The caller's credentials are used only when both the user and the password are
	 * non-empty. A user with an empty password, for example, falls back to both configured values.
	 * makeRfcCall always passes null for both, so it always uses the configured logon.
	 */
	public final VtiHostInterfaceResource connect(String user, String password)
	{
		//	Initialize the connection options from the interface config.
		String _user;
		String _password;
		if (user == null || user.equals("") ||
			password == null || password.equals(""))
		{
			_user = user_;
			_password = password_;
		}
		else
		{
			_user = user;
			_password = password;
		}
		SapRfcConnectionOptions connectionOptions;
		if (useLoadBalancer_)
		{
			connectionOptions = new SapRfcConnectionOptions(destination_, lbHost_,
				lbSystem_, lbGroup_, client_, _user, _password);
		}
		else
		{
			connectionOptions = new SapRfcConnectionOptions(destination_, host_,
				systemNumber_, client_, _user, _password);
		}
		connectionOptions.setLanguage(language_);
		connectionOptions.setTrace(traceLevel_);
		//	Establish a timeout for the connection. Zero means 'indefinite' time.
		long connectionTimeout = 0;
		// The seconds are converted to a long before multiplying, so a large setting cannot
		// overflow int arithmetic. A setting of 30, for example, gives a deadline 30000 ms from
		// now.
		if (connectionTimeout_ > 0)
			connectionTimeout = System.currentTimeMillis() +
				(long)connectionTimeout_ * 1000L;
		//	Make a local copy of the heartbeat interrupt count so that we can
		//	check it for changes.
		int heartbeatInterruptCount = heartbeatInterruptCount_;
		//	Create a host connection maker thread and start it.
		VtiHostSapRfcConnectionMaker sapRfcConnectionMaker =
			new VtiHostSapRfcConnectionMaker(connectionOptions,
			unicodeEnabled_, jniLogging_);
		sapRfcConnectionMaker.start();
		for (;;)
		{
			//	Check if the connection thread has completed. If it has
			//	resulted in a connection then return a resource wrapping it.
			//	If it has failed to make a connection then return to signal
			//	failure.
			SapRfcClientConnection hostConnection =
				sapRfcConnectionMaker.getConnection();
			// The maker's exception is checked before its connection, so a thread that reports
			// both is treated as a failure and the error is logged.
			Throwable exception = sapRfcConnectionMaker.getException();
			if (exception != null)
			{
				Log.error("!VTI_MSGFMT_HOST_CONNECTION_ERROR", exception);
				return null;
			}
			if (hostConnection != null)
			{
				if (hostConnection.isConnected())
				{
					return new VtiHostInterfaceResource(this,
						hostConnection);
				}
				else
					return null;
			}
			// If the thread has ended without producing a connection or an exception, nothing more
			// will arrive, so the method fails at once instead of waiting for the timeout.
			if (!sapRfcConnectionMaker.isAlive())
				return null;
			//	Check if the server has finished. If so, then the system is
			//	shutting down so we should exit this loop.
			if (VtiServer.finished())
				break;
			//	Check if the timeout has been reached. If so, stop the
			//	connection thread and then return to signal failure.
			if (connectionTimeout > 0 &&
				System.currentTimeMillis() >= connectionTimeout)
			{
				Log.error("!VTI_MSGFMT_HOST_CONNECTION_TIMEOUT");
				break;
			}
			//	If the heartbeat interrupt count changed, then stop the
			//	connection thread and then return to signal failure.
			if (heartbeatInterruptCount_ != heartbeatInterruptCount)
				break;
			//	Sleep for 0.2s (1/5s) before looping again.
			EnhancedThread.snoozeCurrentThread(200L);
		}
		// The paths that break out of the loop (server finished, timeout, or a change in the
		// interrupt count) stop the maker thread if it is still running, and then return null.
		if (sapRfcConnectionMaker.isAlive())
			sapRfcConnectionMaker.stopThread();
		return null;
	}


	/**
	 *	The SAP RFC destination.
	 */
	private String destination_;

	/**
	 *	The name to use when connecting to the host.
	 */
	private String host_;

	/**
	 *	The SAP RFC client on the host.
	 */
	private String client_;

	/**
	 *	The user logon name to use when connecting to the host.
	 */
	private String user_;

	/**
	 *	The password to use when connecting to the host.
	 */
	private String password_;

	/**
	 *	If true, then use the load balancer connection properties to locate the
	 *	host, otherwise use the direct connection.
	 */
	private boolean useLoadBalancer_;

	/**
	 *	The name to use when connecting to the host load balancing system.
	 */
	private String lbHost_;

	/**
	 *	The SAP RFC system on the load balancer for use if useLoadBalancer_ is
	 *	true.
	 */
	private String lbSystem_;

	/**
	 *	The SAP group used by the load balancing system.
	 */
	private String lbGroup_;

	/**
	 *	The SAP system number of the host used if useLoadBalancer_ is false.
	 */
	private int systemNumber_;

	/**
	 *	The trace level to use for the SAP RFC connection.
	 */
	private int traceLevel_;

	/**
	 *	The client connection language.
	 */
	private String language_;

	/**
	 *	If true, then enable support for Unicode connections in the JNI code.
	 */
	private boolean unicodeEnabled_;

	/**
	 *	If true, then the JNI layer will turn on the posting of log messages.
	 */
	private boolean jniLogging_;

	/**
	 *	The connection timeout in seconds. Zero or less means no timeout.
	 */
	private int connectionTimeout_;

	/**
	 *	This flag indicates whether or not the client is connected to the
	 *	host.
	 */
	private boolean connectedToHost_;

	/**
	 *	The heartbeat count.
	 */
	private int heartbeatCount_;
}
