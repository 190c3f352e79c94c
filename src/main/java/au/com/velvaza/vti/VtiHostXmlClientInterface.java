package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.encrypt.InvalidEncryptionKeyException;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.xml.SapError;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.saprfc.xml.SapResult;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcDirectionalParameter;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

/**
 *	This class implements the host interface abstraction class for an XML
 *	client interface. Each call goes as a &lt;saprequest&gt; over a TCP/IP
 *	connection to an XML gateway (such as the XML gateway port of another
 *	server), and the &lt;sapresponse&gt; gives the export parameters and tables.
 */
public final class VtiHostXmlClientInterface
	extends VtiHostClientInterface
{
	/**
	 * Builds an interface from one config section: host, port, connection timeout (0 means no
	 * timeout) and XML debug flag, with compression and encryption read as the XML gateway port
	 * reads them. With a handshake encryptor a random Blowfish session key is made here, and each
	 * new connection hands it to the gateway in an encryption handshake.
	 */
	public static final VtiHostXmlClientInterface makeFromConfigFile(
		ConfigFile configFile, String hostInterfaceName,
		String hostInterfaceType)
		throws ConfigException
	{
		String host = configFile.getString(hostInterfaceName,
			"!VTI_CFGKEY_SAP_HOST");
		int port = configFile.getInteger(hostInterfaceName, "!VTI_CFGKEY_PORT");
		int connectionTimeout = configFile.getInteger(hostInterfaceName,
			"!VTI_CFGKEY_SAP_CONNECTION_TIMEOUT", 0);
		boolean xmlDebugFlag = configFile.getBoolean(hostInterfaceName,
			"!VTI_CFGKEY_XML_DEBUG", false);
		Object[] security = VtiXmlGatewayPort.makeSecurityFromConfigFile(
			configFile, hostInterfaceName, hostInterfaceType);
		Encryptor handshakeEncryptor = (Encryptor)security[1];
		Encryptor sessionEncryptor = (Encryptor)security[2];
		String sessionKey = null;
		if (handshakeEncryptor != null)
		{
			sessionKey = Encryptor.generateKey("BLOWFISH", 128, true)[0];
			try
			{
				sessionEncryptor = Encryptor.makeEncryptor("BLOWFISH",
					sessionKey, true);
			}
			catch (InvalidEncryptionKeyException e)
			{
				throw new ConfigException(
					"!VTI_MSGFMT_INVALID_ENCRYPTION_KEY", hostInterfaceType);
			}
		}
		VtiHostXmlClientInterface xmlClientInterface =
			new VtiHostXmlClientInterface(hostInterfaceType, host, port,
			connectionTimeout, xmlDebugFlag, (Compressor)security[0],
			handshakeEncryptor, sessionEncryptor, sessionKey);
		xmlClientInterface.setFromConfigFile(configFile, hostInterfaceName);
		return xmlClientInterface;
	}


	/**
	 *	This constructor takes all of the required settings for an XML
	 *	client interface.
	 */
	public VtiHostXmlClientInterface(String identifier, String host,
		int port, int connectionTimeout, boolean xmlDebugFlag,
		Compressor compressor, Encryptor handshakeEncryptor,
		Encryptor sessionEncryptor, String sessionKey)
	{
		super(identifier);
		host_ = host;
		port_ = port;
		connectionTimeout_ = connectionTimeout;
		xmlDebugFlag_ = xmlDebugFlag;
		compressor_ = compressor;
		handshakeEncryptor_ = handshakeEncryptor;
		sessionEncryptor_ = sessionEncryptor;
		sessionKey_ = sessionKey;
		// The host counts as disconnected until the first heartbeat succeeds.
		connectedToHost_ = false;
		heartbeatCount_ = 0;
	}


	/**
	 * Only XML connections are halted. A null or other resource content is ignored.
	 */
	public final void releaseResource(VtiHostInterfaceResource resource)
	{
		Object contents = resource.getContents();
		if (contents != null && contents instanceof VtiHostXmlConnection)
			((VtiHostXmlConnection)contents).halt();
	}


	public final void updatePackageStatus(ObjectHandle resourceHandle,
		int newStatus, String statusMessage)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		// The send step is not wrapped here, so its exceptions propagate unchanged, and no
		// response is read back.
		VtiHostParameters.updatePackageStatus_Send(this, newStatus,
			statusMessage, importParameters, exportParameters, tables);
		invokeFunction(resourceHandle, updatePackageStatusFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
	}


	public final void selectPackages(ObjectHandle resourceHandle,
		ObjectHandle selectPackagesResultsHandle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		// Failures while building the call parameters are reported as processing exceptions before
		// any host call is made.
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
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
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


	public final boolean isConnectedToHost()
	{
		return connectedToHost_;
	}


	/**
	 * Splits the request's directional parameters into import and export lists, calls the named
	 * function with internal custom functions always allowed, and stores the result on the
	 * request.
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
			// Direction values other than 1, 2 or 3 leave a scalar parameter out of both lists.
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
				// The same parameter object goes into both lists, so it is sent and also read
				// back.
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
				// Every table is passed in the call regardless of direction. Only direction 2 or 3
				// tables are also listed as export tables for the response.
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
		// Passes true instead of allowInternalCustomFunctions_, so custom handlers are tried for
		// XML requests even when the setting disables them. The request's store and forward
		// action is passed on to the host.
		boolean stored = invokeFunction(resourceHandle, functionName,
			importParametersHandle, exportParametersHandle, tablesHandle, true,
			sapRequest.getSfAction());
		// Export parameters are read back from the handle rather than the local array, so an array
		// put into the handle by the invoked function is what the response carries.
		SapRfcParameter[] returnedParameters =
			(SapRfcParameter[])exportParametersHandle.get();
		xmlRequest.setSapResponse(new SapResponse(new SapResult(stored,
			returnedParameters, exportTables)));
	}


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
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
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
			// A processing exception from the receive step is rethrown as is, not wrapped a second
			// time.
			if (e instanceof VtiHostInterfaceProcessingException)
				throw (VtiHostInterfaceProcessingException)e;
			else
				throw new VtiHostInterfaceProcessingException(e);
		}
	}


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
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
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


	public void updateMd5Hash(ObjectHandle resourceHandle,
		VtiBinaryFile binaryFile)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		// There is no receive step, so only the call's success matters here.
		VtiHostParameters.updateMd5Hash_Send(this, binaryFile,
			importParameters, exportParameters, tables);
		invokeFunction(resourceHandle, updateMd5HashFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
	}


	/**
	 *	This method returns the port number as a string.
	 */
	public final String getPort()
	{
		return Converter.integerToString(port_);
	}


	/**
	 *	This method returns the encryptor of the encryption handshake, or null
	 *	if there is no handshake.
	 */
	public final Encryptor getHandshakeEncryptor()
	{
		return handshakeEncryptor_;
	}


	/**
	 *	This method returns the encryptor of the session data, or null if the
	 *	data is not encrypted.
	 */
	public final Encryptor getSessionEncryptor()
	{
		return sessionEncryptor_;
	}


	/**
	 *	This method returns the type name resource identifier.
	 */
	public final String getTypeNameResourceId()
	{
		return "VTI_LABEL_HOSTIF_TYPE_XML_CLIENT";
	}


	/**
	 *	This method returns true if the resource is busy with something.
	 */
	public final boolean isBusy(VtiHostInterfaceResource resource)
	{
		// A resource without an XML connection is never reported busy.
		Object contents = resource.getContents();
		if (contents != null && contents instanceof VtiHostXmlConnection)
			return ((VtiHostXmlConnection)contents).getBusyFlag();
		else
			return false;
	}


	public final void relayConnections(ObjectHandle resourceHandle)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		ObjectHandle importParameters = new ObjectHandle();
		ObjectHandle exportParameters = new ObjectHandle();
		ObjectHandle tables = new ObjectHandle();
		// Exceptions from building the parameters propagate unchanged. Only the call itself is
		// wrapped.
		VtiHostParameters.relayConnections_Send(this, importParameters,
			exportParameters, tables);
		try
		{
			invokeFunction(resourceHandle, relayConnectionsFunctionName_,
				importParameters, exportParameters, tables,
				allowInternalCustomFunctions_, SapRequest.SF_FAIL);
		}
		catch (Exception e)
		{
			// Rethrows the declared exception types unchanged, and wraps only unexpected ones such
			// as runtime exceptions, so callers can still tell unavailability and RFC errors
			// apart.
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
	 * Tries an internal custom function handler first when allowed, and uses the host XML
	 * connection only if no handler reported success. The arrays are read from the handles after
	 * the custom attempt, so the host sees whatever the handles hold at that moment. Returns true
	 * if the host stored the request instead of processing it.
	 */
	private final boolean invokeFunction(ObjectHandle resourceHandle,
		String functionName, ObjectHandle importParamsHandle,
		ObjectHandle exportParamsHandle, ObjectHandle tablesHandle,
		boolean allowInternalCustomFunctionInvocation, int sfAction)
		throws VtiHostInterfaceProcessingException,
		VtiHostInterfaceRfcException, VtiHostInterfaceUnavailableException
	{
		boolean success = false;
		if (allowInternalCustomFunctionInvocation)
		{
			success = callCustomFunction(functionName, importParamsHandle,
				exportParamsHandle, tablesHandle);
		}
		if (success)
			return false;
		//	No internal custom function handler handled the function call, or
		//	internal custom function handling is disabled, so call the host.
		SapRfcParameter[] parameters =
			(SapRfcParameter[])importParamsHandle.get();
		SapRfcParameter[] exportParameters =
			(SapRfcParameter[])exportParamsHandle.get();
		SapRfcTable[] tables = (SapRfcTable[])tablesHandle.get();
		return makeXmlCall(resourceHandle, functionName, sfAction,
			parameters, exportParameters, tables);
	}


	/**
	 *	This method returns the host name.
	 */
	public final String getHost()
	{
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
		// Honours allowInternalCustomFunctions_, unlike XML request and LDB processing, which
		// always allow custom functions.
		invokeFunction(resourceHandle, functionName, importParametersHandle,
			exportParametersHandle, tablesHandle, allowInternalCustomFunctions_,
			SapRequest.SF_FAIL);
	}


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
		// A store and forward request may be stored by the host instead.
		if (invokeFunction(resourceHandle, sessionManagerFunctionName_,
			importParameters, exportParameters, tables,
			allowInternalCustomFunctions_, sessionRequest.getStoreAndForwardFlag()
			? SapRequest.SF_STORE : SapRequest.SF_FAIL))
			throw new VtiHostInterfaceStoredTransactionException();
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
	 * Sends one request, connecting first if no live connection is held. A connection that was
	 * already open and closes before the response arrives is treated as stale: the call is retried
	 * once on a new connection. If a connection made during this call closes, or the wait is
	 * interrupted, the host is unavailable. A SAPERROR becomes the matching exception, a SAPRESULT
	 * fills the export parameters and tables. Any new resource is stored back into resourceHandle
	 * so the caller keeps using it. Returns true if the host stored the request.
	 */
	private final boolean makeXmlCall(ObjectHandle resourceHandle,
		String functionName, int sfAction, SapRfcParameter[] importParams,
		SapRfcParameter[] exportParams, SapRfcTable[] tables)
		throws VtiHostInterfaceRfcException,
		VtiHostInterfaceProcessingException, VtiHostInterfaceUnavailableException
	{
		//	Gain access to the connection to the host.
		VtiHostInterfaceResource hostConnectionResource =
			(VtiHostInterfaceResource)resourceHandle.get();
		VtiHostXmlConnection clientConnection;
		if (hostConnectionResource == null)
			clientConnection = null;
		else
		{
			clientConnection =
				(VtiHostXmlConnection)hostConnectionResource.getContents();
		}
		boolean justConnected = false;
		for (;;)
		{
			//	Check if we don't have a connection. If not, then create one.
			if (clientConnection == null || !clientConnection.isConnected())
			{
				int heartbeatInterruptCount = heartbeatInterruptCount_;
				hostConnectionResource = connect(null, null);
				// The handle is updated even when the result is null, so the caller does not keep
				// a resource whose connection was dropped.
				resourceHandle.set(hostConnectionResource);
				if (hostConnectionResource == null)
				{
					//	Check if the heartbeat interrupt count changed while
					//	connecting.
					if (heartbeatInterruptCount_ != heartbeatInterruptCount)
						continue;
					//	Connection to the host could not be made, so fail.
					throw new VtiHostInterfaceUnavailableException();
				}
				clientConnection = (VtiHostXmlConnection)
					hostConnectionResource.getContents();
				justConnected = true;
			}
			//	Send the request over the connection and wait for the response.
			SapResponse response;
			try
			{
				response = exchange(clientConnection, new SapRequest(
					functionName, sfAction, importParams, exportParams, tables),
					sessionEncryptor_, sessionId_);
			}
			catch (Exception e)
			{
				throw new VtiHostInterfaceProcessingException(e);
			}
			if (response == null)
			{
				boolean closed = !clientConnection.isConnected();
				clientConnection.halt();
				clientConnection = null;
				// Only a stale connection that the host closed is retried.
				if (closed && !justConnected)
					continue;
				throw new VtiHostInterfaceUnavailableException();
			}
			SapError error = response.getError();
			if (error != null)
			{
				if (error.isRfcError())
					throw new VtiHostInterfaceRfcException(
						error.getRfcReturnCode(), error.getRfcErrorText());
				if (error.getErrorCode().equals("HOST_NOT_AVAIL"))
					throw new VtiHostInterfaceUnavailableException();
				throw new VtiHostInterfaceProcessingException(
					"!VTI_MSGFMT_XML_HOST_ERROR", error.getErrorCode(),
					error.getErrorMessage());
			}
			try
			{
				copyResult(response, exportParams, tables);
			}
			catch (Exception e)
			{
				throw new VtiHostInterfaceProcessingException(e);
			}
			return response.getStoredFlag();
		}
	}


	/**
	 * Writes the request, compressed and encrypted when the interface requires it, and waits for
	 * the whole response. Returns null if the connection closes, the server finishes or the
	 * heartbeat is interrupted first.
	 */
	private final SapResponse exchange(VtiHostXmlConnection connection,
		SapRequest sapRequest, Encryptor encryptor, String sessionId)
		throws Exception
	{
		String requestXml = SapRfcXmlConverter.rfcToXml(sapRequest);
		connection.reset();
		connection.setBusyFlag(true);
		try
		{
			if (compressor_ == null && encryptor == null)
				connection.write(requestXml);
			else
			{
				byte[] data = requestXml.getBytes();
				StringBuffer header = new StringBuffer("<?xmlcompressed");
				if (compressor_ != null)
				{
					data = compressor_.compress(data);
					header.append(" algorithm=\"");
					header.append(compressor_.getAlgorithmCode());
					header.append("\"");
				}
				if (encryptor != null)
				{
					data = encryptor.encrypt(data);
					header.append(" encryption=\"");
					header.append(encryptor.getAlgorithmCode());
					header.append("\"");
				}
				if (sessionId != null)
				{
					header.append(" session=\"");
					header.append(sessionId);
					header.append("\"");
				}
				header.append(" length=\"");
				header.append(data.length);
				header.append("\" ?>\r\n");
				connection.write(header.toString());
				connection.write(data);
			}
			int heartbeatInterruptCount =
				connection.getHeartbeatInterruptCount();
			for (;;)
			{
				String response = connection.getResponse();
				if (response != null)
				{
					return (SapResponse)SapRfcXmlConverter.xmlToRfc(response);
				}
				if (!connection.isConnected() || VtiServer.finished() ||
					heartbeatInterruptCount_ != heartbeatInterruptCount)
					return null;
				EnhancedThread.snoozeCurrentThread(20L);
			}
		}
		finally
		{
			connection.setBusyFlag(false);
		}
	}


	/**
	 * Copies the parameters and tables of a result into the export parameters and tables of the
	 * same names, the way an RFC call fills them.
	 */
	private static final void copyResult(SapResponse response,
		SapRfcParameter[] exportParams, SapRfcTable[] tables)
	{
		SapRfcParameter[] parameters = response.getParameters();
		for (int i = 0; i < parameters.length; i++)
			for (int j = 0; j < exportParams.length; j++)
				if (exportParams[j].getName().equals(parameters[i].getName()))
				{
					if (exportParams[j] instanceof SapRfcStructure)
						((SapRfcStructure)exportParams[j]).setValue(
							(SapRfcStructure)parameters[i]);
					else if (exportParams[j].getHostFormat() ==
						SapRfcParameter.HEX)
						exportParams[j].setValue(
							parameters[i].getByteArrayValue());
					else
						exportParams[j].setValue(parameters[i].getStringValue());
				}
		SapRfcTable[] resultTables = response.getTables();
		for (int i = 0; i < resultTables.length; i++)
			for (int j = 0; j < tables.length; j++)
				if (tables[j].getName().equals(resultTables[i].getName()))
				{
					tables[j].removeAllRows();
					for (int row = 0; row < resultTables[i].getRowCount(); row++)
						tables[j].appendRow().setValue(
							resultTables[i].getRow(row).getCharArrayValue(1), 1);
				}
	}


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
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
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
	 * Returns a new array one longer, with the parameter appended at the end. The input array is
	 * left unchanged, so callers must use the returned array.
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
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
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
	 * The count is incremented before sending, so the first heartbeat sends 1. connectedToHost_
	 * reflects only whether the last heartbeat call succeeded.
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
				allowInternalCustomFunctions_, SapRequest.SF_FAIL);
		}
		catch (Exception e)
		{
			// Any call failure marks the host disconnected before the exception is passed on.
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
		// This is set before the response is processed, so an error in heartbeat_Receive leaves
		// the host marked connected.
		connectedToHost_ = true;
		SapRfcParameter[] importParams = (SapRfcParameter[])
			importParameters.get();
		SapRfcParameter[] exportParams = (SapRfcParameter[])
			exportParameters.get();
		SapRfcTable[] tablesArray = (SapRfcTable[])tables.get();
		VtiHostParameters.heartbeat_Receive(this, heartbeatInfo,
			importParams, exportParams, tablesArray);
	}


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
		// Update mode 2 selects the download function and 4 the upload function. Any other value
		// falls back to refresh.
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
		// LDB calls always allow internal custom functions, whatever allowInternalCustomFunctions_
		// says.
		invokeFunction(resourceHandle, functionName, importParameters,
			exportParameters, tables, true, SapRequest.SF_FAIL);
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
	 * Same growth rule as addToParameterArray: a new array with the table appended and the input
	 * left untouched.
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
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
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
			allowInternalCustomFunctions_, SapRequest.SF_FAIL);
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
	 * Starts a connection maker thread and polls it every 200 ms. Returns a resource only if the
	 * thread produced a live connection and, with a handshake encryptor, the gateway accepted the
	 * session key. Returns null when the thread fails, ends without a connection, the handshake
	 * fails, the server finishes, the timeout passes, or the heartbeat interrupt count changes.
	 * Failures are logged or dropped, never thrown. The XML gateway takes no user or password.
	 */
	public final VtiHostInterfaceResource connect(String user, String password)
	{
		//	Establish a timeout for the connection. Zero means 'indefinite' time.
		long connectionTimeout = 0;
		if (connectionTimeout_ > 0)
			connectionTimeout = System.currentTimeMillis() +
				(long)connectionTimeout_ * 1000L;
		//	Make a local copy of the heartbeat interrupt count so that we can
		//	check it for changes.
		int heartbeatInterruptCount = heartbeatInterruptCount_;
		//	Create a host connection maker thread and start it.
		VtiHostXmlConnectionMaker xmlConnectionMaker =
			new VtiHostXmlConnectionMaker(host_, port_, this, xmlDebugFlag_);
		xmlConnectionMaker.start();
		for (;;)
		{
			//	Read before the connection, so a connection made just after
			//	the check is still seen on this pass.
			boolean makerRunning = xmlConnectionMaker.isAlive();
			VtiHostXmlConnection hostConnection =
				xmlConnectionMaker.getConnection();
			Throwable exception = xmlConnectionMaker.getException();
			if (exception != null)
			{
				Log.error("!VTI_MSGFMT_HOST_CONNECTION_ERROR", exception);
				return null;
			}
			if (hostConnection != null)
			{
				//	Start the thread that reads the responses, then hand the
				//	session key over if the gateway wants a handshake.
				hostConnection.setHeartbeatInterruptCount(heartbeatInterruptCount);
				hostConnection.start();
				if (handshakeEncryptor_ != null)
				{
					SapResponse response = null;
					try
					{
						response = exchange(hostConnection, new SapRequest(
							sessionEncryptor_.getAlgorithmCode(), sessionKey_),
							handshakeEncryptor_, null);
					}
					catch (Exception e)
					{
						Log.error("!VTI_MSGFMT_HOST_CONNECTION_ERROR", e);
					}
					if (response == null || response.isErrorResponse() ||
						hostConnection.getSessionId() == null)
					{
						hostConnection.halt();
						return null;
					}
					sessionId_ = hostConnection.getSessionId();
				}
				return new VtiHostInterfaceResource(this, hostConnection);
			}
			// The thread ended without a connection or an exception, and waiting longer would
			// never produce one.
			if (!makerRunning)
				return null;
			//	Check if the server has finished. If so, then the system is
			//	shutting down so we should exit this loop.
			if (VtiServer.finished())
				break;
			//	Check if the timeout has been reached.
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
		// Only the paths that break out of the loop reach this point, so a thread still running is
		// stopped before null is returned.
		if (xmlConnectionMaker.isAlive())
			xmlConnectionMaker.stopThread();
		return null;
	}


	/**
	 *	The name or address of the XML gateway host.
	 */
	private String host_;

	/**
	 *	The port of the XML gateway on the host.
	 */
	private int port_;

	/**
	 *	The connection timeout in seconds. Zero or less means no timeout.
	 */
	private int connectionTimeout_;

	/**
	 *	If true, then the XML traffic is logged.
	 */
	private boolean xmlDebugFlag_;

	/**
	 *	The compressor for the requests, or null for none.
	 */
	private Compressor compressor_;

	/**
	 *	The encryptor of the encryption handshake, or null for none.
	 */
	private Encryptor handshakeEncryptor_;

	/**
	 *	The encryptor of the requests and responses, or null for none.
	 */
	private Encryptor sessionEncryptor_;

	/**
	 *	The hex-encoded session key sent in the handshake.
	 */
	private String sessionKey_;

	/**
	 *	The session identifier the gateway gave in the last handshake.
	 */
	private String sessionId_;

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
