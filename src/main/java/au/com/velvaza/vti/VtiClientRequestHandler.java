package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcDirectionalParameter;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * VtiClientRequestHandler is the class which handles requests
 * from clients which are destined to transmit commands to
 * the host interface.
 */

public final class VtiClientRequestHandler extends EnhancedThread
{
	private VtiHostClientInterface hostInterface;
	private boolean                ready      = false;
	private VtiClientRequest       currentRequest = null;
	private ObjectHandle           connectionHandle = new ObjectHandle();
	private volatile boolean       halted     = false;


	private static int threadCount = 0;
	
	/**
	 * Returns whether this request handler is busy processing a request.
	 */

	public final boolean isBusy()
	{
		if (currentRequest == null)
			return false;
			
		return true;
	}

	/**
	 * Used to ensure thread ids are unique within a JVM.
	 */

	private static final synchronized int getNextThreadNumber()
	{
		return ++threadCount;
	}

	/**
	 * Disconnects from the host if the connection is not null
	 * and sets it to null.
	 */
	
	private static final void disconnectFromHost(ObjectHandle connHandle)
	{
		VtiHostInterfaceResource hostInterfaceResource = (VtiHostInterfaceResource)connHandle.get();
		
		if (hostInterfaceResource != null)
		{
			hostInterfaceResource.release();
			connHandle.set(null);
		}
	}

	/**
	 * Finalises the request processor, which is to say that it disconnects from the host.
	 */
	
	public final void finalise()
	{
		disconnectFromHost(connectionHandle);
	}

	/**
	 * Dedicates a request to the specified connection handle, to be processed.
	 */
    
	public static final void processRequest(ObjectHandle connectionHandle, VtiClientRequest request)
	{
		try
		{
			VtiHostClientInterface hostInterface = request.getHostInterface();
			if (request instanceof VtiSessionRequest)
				hostInterface.processSessionRequest(connectionHandle, (VtiSessionRequest)request);
			else if (request instanceof VtiXmlRequest)
			{
				VtiXmlRequest xmlRequest = (VtiXmlRequest)request;
				
				//Loop through to see if we have an I_GATEWAY_INFO parameter
				SapRfcDirectionalParameter[] directionalParams = xmlRequest.getSapRequest().getDirectionalParameters();
				for (int scanLoop = directionalParams.length; scanLoop-- > 0;)
				{
					Object rfcParameter = directionalParams[scanLoop].getParameter();
					
					if (rfcParameter instanceof SapRfcStructure)
					{
						SapRfcStructure structure = (SapRfcStructure)rfcParameter;

						if (structure.getName().equals("I_GATEWAY_INFO"))
						{
							//As this is an XML request, we can highlight the fact that this
							//request came from the VTI port so that it may be processed as
							//such by any custom program
							structure.setAttributeValue("SERVER_ID", VtiServer.getServerId());
							structure.setAttributeValue("SERVER_GROUP", VtiServer.getServerGroup());
							structure.setAttributeValue("SERVER_TYPE", "VTI");
							structure.setAttributeValue("SERVER_PORT", xmlRequest.getPortNumber());
							
							break;
						}
					}
				}
				
				hostInterface.processXmlRequest(connectionHandle, (VtiXmlRequest)request);
			}
		}
		catch (Exception e)
		{
			request.setException(e);
		}
	}

	/**
	 * Initialises the request processor to be ready to process requests.
	 */

	public final void initialise()
	{
		if (hostInterface.isConnectedToHost() && hostInterface.getStoredRequestCount() == 0)
			connectToHost(hostInterface, connectionHandle);
		ready = true;
	}

	/**
	 * Releases any existing connection, then connects to the host
	 * and stores the resulting resource in the connection handle.
	 */

	private static final void connectToHost(VtiHostClientInterface hostInterface, ObjectHandle connectionHandle)
	{
		disconnectFromHost(connectionHandle);

		//Connect to host, store in handle
		connectionHandle.set(hostInterface.connect());
	}

	/**
	 * Gets whether this request handler is connected to its control host interface.
	 */
    
	public final boolean isConnectedToHost()
	{
		if (connectionHandle.get() == null)
			return false;

		return true;
	}

	/**
	 * Releases the thread currently waiting on the processing of a request.
	 */

	private final void releaseRequest()
	{
		Thread requestingThread;
		
		currentRequest.setProcessed(true);
		requestingThread
			= currentRequest.getRequestingThread();

		//If someone is waiting, wake them up
		if (requestingThread != null)
		{
			synchronized (requestingThread)
			{
				requestingThread.notify();
			}
		}

		//This request is now processed
		currentRequest = null;
	}

	/**
	 * Processes requests until halted on the specified host interface.
	 */
    
	public final void process()
    {
		while (!halted && !VtiServer.finished())
		{
			//If the heartbeat is no longer beating, wait
			if (!VtiHeartbeat.isBeating())
			{
				//Wait a second before checking again
				snooze(1 * 1000);
				continue;
			}
			
			currentRequest = hostInterface.getNextRequest();

			//Only stay connected while the host is available and has no stored requests
			if (!hostInterface.isConnectedToHost() || hostInterface.getStoredRequestCount() != 0)
				disconnectFromHost(connectionHandle);
			else if (!isConnectedToHost())
				connectToHost(hostInterface, connectionHandle);

			if (currentRequest == null)
			{
				//Nothing to process, wait before checking again
				snooze(500);
			}
			else
			{
				if (isConnectedToHost() || hostInterface.hasCustomFunctions())
				{
					processRequest(connectionHandle, currentRequest);
				}
				else
				{
					//Nasty error
					currentRequest.setException(new VtiHostInterfaceUnavailableException());
				}
				
				//Unblock whoever is waiting on this request because we are done with it
				releaseRequest();
			}
        }
	}

	/**
	 * Halts the thread.
	 */
	
	public final void halt()
	{
		halted = true;
	}

	
	/**
	 * Gets whether the request handler is ready to process requests.
	 */
	
	public final boolean isReady()
	{
		return ready;
	}

	/**
	 * Runs the thread: initialises, processes requests until halted, then finalises.
	 */
	
	public final void runThread()
	{
		initialise();
		process();
		finalise();
	}
	
	/**
	 * Creates a new daemon request handler for the specified host interface.
	 */
	
	public VtiClientRequestHandler(VtiHostClientInterface hostInterface)
	{
		super("!VTI_THREAD_NAME_CLIENT_REQUEST_HANDLER",
			  Converter.integerToString(getNextThreadNumber()));

		setDaemon(true);

		this.hostInterface = hostInterface;
	}
}
