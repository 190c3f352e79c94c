package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.xml.XmlException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Thread class for processing the store-and-forward logic for
 * VTI client requests.
 */
public final class VtiStoreAndForwardManager extends EnhancedThread
{
	/**
	 * Next status report time
	 */
	private static long nextStatusReportTime = -1;

	/**
	 * Status report interval in seconds
	 */
	private static int statusReportIntervalSeconds = 60;

	/**
	 * List of all VTI client host interfaces
	 */
	private static VtiHostClientInterface[] hostClientInterfaces =
												new VtiHostClientInterface[0];

	/**
	 * List of all host interface resource handles, corresponding 
	 * with the client host interface list 
	 */
	private static ObjectHandle[] resourceHandles = new ObjectHandle[0];

	/**
	 * Flag indicating whether or not to maintain connectivity to
	 * the SAP system(s)
	 */
	private static boolean maintainHostConnectivity = true;

	/**
	 * Count of stored requests that have been sent to the host
	 * interface since the last status report.
	 */
	private static int sentRequestCount = 0;

	/**
	 * List of times below which stored requests sent to a host
	 * interface cannot be retried due to recent processing errors.
	 */
	private static long[] retryNotBeforeTimes = new long[0];

	/**
	 * Main processing loop
	 */
	private final void process()
	{
		// Keep processing until VTI Server has terminated
		while (VtiServer.finished() == false)
		{
			// Check to see if there are any active stored requests
			// and process accordingly
			int storedRequestCount = getStoredRequestCount();
			// This branch also runs when the queue is empty but sentRequestCount is still
			// positive. That way one last report with the sent count is logged after the queue
			// drains, and the count is reset.
			if (storedRequestCount > 0 || sentRequestCount > 0)
			{
				// At least one stored request active - make sure it is
				// time to report current status
				if (nextStatusReportTime >= 0
						&& System.currentTimeMillis() <= nextStatusReportTime)
				{
					// Too early to report - no need to do anything!
				}
				else
				{
					// Report store and forward status
					if (sentRequestCount > 0)
					{
						Log.info("!VTI_MSGFMT_SF_STATUS_SENT",
									Converter.integerToString(storedRequestCount),
									Converter.integerToString(sentRequestCount));
					}
					else if (storedRequestCount > 0)
					{
						Log.info("!VTI_MSGFMT_SF_STATUS",
									Converter.integerToString(storedRequestCount));
					}

					// Reset sent request count and next status report time
					sentRequestCount = 0;
					// The cast to long keeps the multiplication from overflowing int. The default
					// of 60 seconds gives 60000 ms.
					nextStatusReportTime = System.currentTimeMillis()
										+ ((long)statusReportIntervalSeconds) * 1000;
				}

				// Process all stored requests that can be processed 
				// at this time - we will know that the host interface 
				// is currently available for processing because a 
				// connection should be concurrently active
				boolean processedRequest = false;
				// At most one stored request is handled per interface per pass, walking the
				// interfaces from last to first. The same index addresses the parallel
				// resourceHandles and retryNotBeforeTimes arrays.
				int intIndex = hostClientInterfaces.length;
				while (intIndex-- > 0)
				{
					// Get host interface and its next stored request
					// (if any) for processing
					VtiHostClientInterface hostInterface 
											= hostClientInterfaces[intIndex];
					long retryNotBefore = retryNotBeforeTimes[intIndex];
					// A value of -1 allows a retry now; it is set at start-up and by
					// connectionEstablished. Any time already passed allows a retry too.
					if (retryNotBefore <= 0
							|| retryNotBefore <= System.currentTimeMillis())
					{
						// Either no communications errors with this
						// interface have occurred or we can now retry
						// communications so get next stored request
						String storedRequestId 
										= hostInterface.getNextStoredRequestId();
						// A null id means this interface has nothing queued.
						if (storedRequestId != null)
						{
							// A stored request is available - first of all
							// retrieve the host interface resource to use
							// to process the request, obtaining and attaching 
							// one if necessary
							VtiHostInterfaceResource resource 
											= (VtiHostInterfaceResource)resourceHandles[intIndex].get();
							if (hostInterface.isConnectedToHost() == true)
							{
								// A resource obtained here stays attached in the handle across
								// passes. It is reused until the host disconnects, connectivity is
								// dropped below, or the thread finishes.
								if (resource == null)
								{
									// Host interface is connected but not with
									// an attached resource - obtain and attach
									// a resource by connecting to the host
									resource = hostInterface.connect();
									resourceHandles[intIndex].set(resource);
								}
							}
							else if (resource != null)
							{
								// Host interface is currently disconnected, 
								// so release the client resource if one is held
								resource.release();
								resource = null;
								// The handle is cleared as well, so a later pass cannot reuse the
								// released resource.
								resourceHandles[intIndex].set(null);
							}
							// Without a resource no work can be done this pass. The same 30000 ms
							// back-off follows every failure below: a failure at time T blocks
							// this interface until T + 30000.
							if (resource == null)
							{
								// Set error retry time (30 seconds) to prevent
								// further attempts for a short period
								retryNotBeforeTimes[intIndex] 
										= System.currentTimeMillis() 
														+ 30000L;
							}
							else
							{
								// A resource connection to the host interface is
								// available for use, so process the request
								// concerned
								VtiClientRequest request = null;
								// A fetch failure leaves the id queued and the rows in storage, so
								// the request is tried again once the back-off ends.
								try
								{
									// Retrieve the required request
									request = fetchRequest(hostInterface, 
																storedRequestId);
								}
								catch (Exception e)
								{
									// The request could not be fetched - need
									// to wait some time before retrying
									// communications with this interface
									Log.error("!VTI_MSGFMT_ERROR_FETCHING_STORED_REQUEST",
												e);
									retryNotBeforeTimes[intIndex] 
												= System.currentTimeMillis()
														+ 30000L;
									// The continue moves on to the next interface. The index
									// decrement sits in the loop condition, so it is not skipped.
									continue;
								}
								try
								{
									// Process the request if it is a session
									// request
									if (request instanceof VtiSessionRequest)
									{
										// Session or SELECT request - process
										// transaction
										hostInterface.processSessionRequest(
														resourceHandles[intIndex], 
														(VtiSessionRequest)request);
									}
									else
									{
										// XML gateway request
										hostInterface.processXmlRequest(
														resourceHandles[intIndex], 
														(VtiXmlRequest)request);
									}
								}
								catch (VtiHostInterfaceProcessingException e)
								{
									// We have an error processing the request
									// on the host that is not necessarily related
									// to communications failure, so report as such
									Log.error("!VTI_MSGFMT_ERROR_PROCESSING_REQUEST", 
												e);
									retryNotBeforeTimes[intIndex] 
												= System.currentTimeMillis()
														+ 30000L;
									// After a processing error the request stays queued and
									// stored, and is retried after the back-off rather than
									// dropped.
									continue;
								}
								catch (VtiHostInterfaceRfcException e)
								{
									// We have an RFC communications failure
									// in attempting to process the request -
									// report the error and do not retry 
									// communications with this interface 
									// for a while
									int rc = e.getRfcReturnCode();
									String rfcErrorMessage 
												= e.getRfcErrorMessage();
									Log.error("!VTI_MSGFMT_REQUEST_RFC_ERROR", 
												SapRfcConstants.getRfcReturnCodeDescription(rc));
									if (rfcErrorMessage != null)
									{
										Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", 
													rfcErrorMessage);
									}
									retryNotBeforeTimes[intIndex] 
												= System.currentTimeMillis()
														+ 30000L;
									continue;
								}
								catch (VtiHostInterfaceStoredTransactionException e)
								{
									// The request is treated as processed and
									// is deleted from storage below
								}
								catch (VtiHostInterfaceUnavailableException e)
								{
									// The VTI host interface is unavailable
									// so accelerate any disconnect checking
									// that should be occurring
									VtiHeartbeat.checkHeartbeat(false);

									// Wait for a while before trying to
									// process any more requests for this
									// interface
									retryNotBeforeTimes[intIndex] 
												= System.currentTimeMillis()
														+ 30000L;
									// An unavailable interface is handled like a communication
									// error: the request stays queued and the interface backs off.
									// checkHeartbeat(false) is called so the disconnect is noticed
									// sooner.
									continue;
								}
								// Storage is deleted before the id leaves the in-memory queue. If
								// the deletion fails, the id stays queued, and the request can be
								// sent to the host again after the back-off.
								try
								{
									// The request has been processed by the
									// host interface - delete the request 
									// from storage
									deleteRequest(storedRequestId);
								}
								catch (Exception e)
								{
									// The request could not be deleted - need
									// to wait some time before retrying
									// communications with this interface
									Log.error("!VTI_MSGFMT_ERROR_DELETING_STORED_REQUEST",
												storedRequestId, 
												e);
									retryNotBeforeTimes[intIndex] 
												= System.currentTimeMillis()
														+ 30000L;
									continue;
								}

								// The request has been processed successfully - 
								// remove the request from the host interface 
								// storage cache and increase the sent count
								hostInterface.removeStoredRequestId(storedRequestId);
								sentRequestCount++;
								// Any processed request skips the one-second snooze, so a backlog
								// is drained as fast as the host accepts it.
								processedRequest = true;
							}
						}
					}
				}

				// If host connectivity is not being maintained and no
				// stored requests are currently awaiting processing, we
				// can disconnect any connected host resources
				if (maintainHostConnectivity == false 
						&& getStoredRequestCount() == 0)
				{
					// Disconnect any connected host resource
					int hintIndex = resourceHandles.length;
					// This releases every held resource. With maintainHostConnectivity true,
					// resources stay attached between passes.
					while (hintIndex-- > 0)
					{
						// Check to see if this host interface currently has
						// a connected resource - if so then release it 
						// immediately
						VtiHostInterfaceResource resource 
								= (VtiHostInterfaceResource)resourceHandles[hintIndex].get();
						if (resource != null)
						{
							// A resource is currently connected - release it
							// and clear the handle
							resource.release();
							resource = null;
							resourceHandles[hintIndex].set(resource);
						}
					}
				}

				// Pause processing if no work was performed during the pass
				// through all host interfaces
				if (processedRequest == false)
				{
					// No request was processed, so pause in
					// order to reduce CPU cycles
					snooze(1000);
				}
			}
			else
			{
				// No stored requests active, so pause in
				// order to reduce CPU cycles
				snooze(1000);
			}
		}
	}

	/**
	 * Load lists of stored request identifiers in storage for later 
	 * processing. This method should be called only if _all_ stored
	 * requests need to be reloaded. Totally new requests should be added
	 * only after calling <code>submitRequest()</code>.
	 *
	 * @param storageHandler Database connection that can be used to
	 *						 access storage
	 * @param tableName Name of the database table to fetch stored 
	 *					requests from
	 * @exception StorageException Thrown if a storage error occurs
	 */
	private static final void loadStoredRequests(StorageHandler storageHandler, 
												String tableName) 
											throws StorageException
	{
		// Fetch all requests from storage
		StorageOrderSpecification[] sortOrder = new StorageOrderSpecification[]
					{
						new StorageOrderSpecification("requestId")
					};
		// Rows come back ordered by requestId, so each interface's queue is filled in id order.
		Storable[] requests = storageHandler.fetchAll(tableName, sortOrder);
		for(int intIndex = 0; intIndex < requests.length; intIndex++)
		{
			// Queue the request into the client host interface
			VtiClientRequest request = (VtiClientRequest)requests[intIndex];
			VtiHostInterface hostInterface = VtiHostInterface.getInterfaceById(
												request.getHostInterfaceId());
			// A request whose interface id is unknown, or names a non-client interface, is not
			// queued and stays in storage untouched.
			if (hostInterface != null && hostInterface instanceof VtiHostClientInterface)
			{
				((VtiHostClientInterface)hostInterface).queueStoredRequestId(
															request.getRequestId());
			}
		}
	}

	/**
	 * Delete a processed request from storage.
	 *
	 * @param requestId Identifier of the request to be deleted
	 * @exception Exception Thrown if the request could not be deleted
	 */
	private static final void deleteRequest(String requestId) 
												throws Exception
	{
		StorageHandler storageHandler = null;
		try
		{
			// Delete all elements of the request
			StorageSelectCondition selectCondition = new StorageSelectCondition(
															"requestId",
															0, 
															requestId);
			storageHandler = VtiStorage.getStorageHandler();
			// All tables of one request are deleted in a single transaction. A failure rolls back
			// and leaves the request whole for a later retry.
			storageHandler.beginTransaction();

			// This "X" prefix test must agree with the one in fetchRequest, which splits requests
			// between XML and session tables the same way.
			if (requestId.startsWith("X") == true)
			{
				// Delete XML request and its data blocks
				storageHandler.deleteWhere("vti_xreq", selectCondition);
				storageHandler.deleteWhere("vti_xreqdata", 
											selectCondition);
			}
			else
			{
				// Delete session or SELECT request and its elements
				storageHandler.deleteWhere("vti_sreq", selectCondition);
				// These are the same session tables that fetchSessionRequest reads by requestId.
				storageHandler.deleteWhere("vti_sreqfkey", 
											selectCondition);
				storageHandler.deleteWhere("vti_sreqsline", 
										  selectCondition);
				storageHandler.deleteWhere("vti_sreqstbl", 
											selectCondition);
				storageHandler.deleteWhere("vti_sreqstbldata", 
											selectCondition);
				storageHandler.deleteWhere("vti_sreqtfrhdr", 
											selectCondition);
				storageHandler.deleteWhere("vti_sreqtfrfld", 
											selectCondition);
				storageHandler.deleteWhere("vti_sreqtfrdata", 
											selectCondition);
				storageHandler.deleteWhere("vti_sreqobjhdr", 
											selectCondition);
				storageHandler.deleteWhere("vti_sreqobjdata", 
											selectCondition);
			}

			// Commit request deletions and release database handle
			storageHandler.commitTransaction();
			VtiStorage.releaseStorageHandler(storageHandler);
			// The handler is cleared so the catch block, which releases only a non-null handler,
			// cannot release it a second time.
			storageHandler = null;
		}
		catch (Exception e)
		{
			// Attempt to roll back outstanding transactions and 
			// release the storage handle
			if (storageHandler != null)
			{
				try
				{
					storageHandler.rollbackTransaction();
				}
				catch (StorageException e2)
				{
					// Ignore further errors during recovery
				}
				VtiStorage.releaseStorageHandler(storageHandler);
			}

			// Throw original exception
			throw e;
		}
	}

	/**
	 * Fetch the requested XML request from the database.
	 *
	 * @param storageHandler Database connection that can be used to 
	 *						 access storage
	 * @param requestId ID of the XML request to be retrieved
	 * @return Specified VTI XML request
	 * @exception StorageException Thrown if a storage error occurs
	 * @exception XmlException Thrown if the stored text is not a valid request
	 */
	private static final VtiXmlRequest fetchXmlRequest(
												StorageHandler storageHandler, 
												String requestId) 
											throws StorageException, XmlException
	{
		// Fetch a request with the given ID if it exists
		StorageSelectCondition requestCondition = new StorageSelectCondition(
														"requestId", 
														0,
														requestId);
		Storable[] requests = storageHandler.fetchWhere("vti_xreq", 
														requestCondition);
		// A missing header row is reported as StorageException. In process() this counts as a
		// fetch failure and starts the 30-second back-off.
		if (requests.length == 0)
		{
			// No such request exists in storage
			throw new StorageException();
		}

		// Fetch all XML request data blocks
		VtiXmlRequest xmlRequest = (VtiXmlRequest)requests[0];
		// Ordering by sequenceNumber keeps the data blocks in the order they are appended to the
		// request.
		StorageOrderSpecification[] orderSpecs = new StorageOrderSpecification[]
						{
							new StorageOrderSpecification("requestId"), 
							new StorageOrderSpecification("sequenceNumber")
						};
		Storable[] dataBlocks = storageHandler.fetchWhere("vti_xreqdata", 
															requestCondition, 
															orderSpecs);
		for(int intIndex = 0; intIndex < dataBlocks.length; intIndex++)
		{
			// Add the current data block to the XML request
			VtiXmlRequestDataBlock dataBlock 
									= (VtiXmlRequestDataBlock)dataBlocks[intIndex];
			xmlRequest.addDataBlock(dataBlock.getData());
		}
		// The SAP request is rebuilt from the stored text for the host interface
		xmlRequest.setSapRequest((SapRequest)SapRfcXmlConverter.xmlToRfc(xmlRequest.getData()));

		// Return the fully formed request
		return xmlRequest;
	}

	/**
	 * Submit a new request.
	 *
	 * @param episHandle Database connection handle (can be null)
	 * @param request VTI session or SELECT request for submission
	 * @exception StorageException Thrown if the request could not be saved
	 */
	public static final void submitRequest(ObjectHandle episHandle, 
											VtiClientRequest request) 
										throws StorageException
	{
		Storable[] requestData = request.getStorableData();
		StorageHandler storageHandler = null;
		// With a non-null handle, a handler it already holds is borrowed here and left open
		// afterwards.
		if (episHandle != null)
		{
			storageHandler = (StorageHandler)episHandle.get();
		}
		try
		{
			// If there is no handle, or the handle is empty, a handler is obtained here.
			if (storageHandler == null)
			{
				// A storage handler was not available for use - obtain one
				storageHandler = VtiStorage.getStorageHandler();
			}
			storageHandler.beginTransaction();
			storageHandler.storeMany(requestData, true, false);
			storageHandler.commitTransaction();
			// Without a handle, the handler is released here. With one, the handler is stored into
			// it, so a handler obtained here passes to the caller's handle for reuse.
			if (episHandle == null)
			{
				VtiStorage.releaseStorageHandler(storageHandler);
			}
			else
			{
				episHandle.set(storageHandler);
			}
		}
		catch (StorageException e)
		{
			// Attempt to back out any unfinished transactions
			if (storageHandler != null)
			{
				try
				{
					storageHandler.rollbackTransaction();
				}
				catch (StorageException e2)
				{
					// Ignore further errors during recovery
				}
				// On failure, the handler is released unless it was taken from the given handle.
				if (episHandle == null || episHandle.get() == null)
				{
					VtiStorage.releaseStorageHandler(storageHandler);
				}
			}

			// Throw original exception
			throw e;
		}
		// The id is queued only after the commit, so process() never picks up a request that is
		// not yet in storage. On a storage failure the method throws before this point and nothing
		// is queued.
		VtiHostClientInterface hostInterface = request.getHostInterface();
		hostInterface.queueStoredRequestId(request.getRequestId());
	}

	/**
	 * Thread run method
	 */
	public final void runThread()
	{
		// Initialise thread and start processing
		initialise();
		// initialise() must run first: process() and finalise() index the arrays it builds, and
		// those arrays stay empty until then.
		process();
		finalise();
	}

	/**
	 * Constructor
	 */
	public VtiStoreAndForwardManager()
	{
		// Call superclass constructor and set thread to daemon status
		super("!VTI_THREAD_NAME_STORE_AND_FORWARD_MANAGER");
		// As a daemon, this thread does not keep the JVM alive on its own.
		setDaemon(true);
	}

	/**
	 * Return the number of stored requests in the system.
	 *
	 * @return Number of stored requests in the system
	 */
	public static final int getStoredRequestCount()
	{
		// This sums the per-interface queued counts rather than counting rows in the database. It
		// returns 0 until initialise() has filled the interface list.
		int requestCount = 0;
		int intIndex = hostClientInterfaces.length;
		while (intIndex-- > 0)
		{
			requestCount += hostClientInterfaces[intIndex].getStoredRequestCount();
		}
		return requestCount;
	}

	/**
	 * Notify the store and forward manager that a client connection has
	 * been established to the SAP system indicated so that any stored 
	 * requests can be processed.
	 *
	 * @param hostInterface SAP client host interface
	 */
	public static final void connectionEstablished(VtiHostClientInterface hostInterface)
	{
		// Get host interface details from this interface
		int hostInterfaceId = hostInterface.getHostInterfaceId();

		// Enable store and forward for the indicated host interface
		int intIndex = hostClientInterfaces.length;
		while (intIndex-- > 0)
		{
			VtiHostClientInterface intHostInterface 
									= hostClientInterfaces[intIndex];
			// Entries are matched by id, so every entry with that id is affected.
			if (intHostInterface.getHostInterfaceId() == hostInterfaceId)
			{
				// Host interface for appropriate SAP systems matched, so 
				// enable store and forward if there are any requests queued 
				// for it
				if (intHostInterface.getStoredRequestCount() > 0)
				{
					// -1 lifts any back-off, so the next pass retries this interface at once. An
					// interface with nothing queued keeps its retry time.
					retryNotBeforeTimes[intIndex] = -1;
				}
			}
		}
	}

	/**
	 * Finalise the thread.
	 */
	private final void finalise()
	{
		// Disconnect all connected host resources
		int intIndex = resourceHandles.length;
		// This runs once after process() returns, so no resource is left attached when the thread
		// ends.
		while (intIndex-- > 0)
		{
			// Check to see if this host interface currently has
			// a connected resource - if so then release it 
			// immediately
			VtiHostInterfaceResource resource 
								= (VtiHostInterfaceResource)resourceHandles[intIndex].get();
			if (resource != null)
			{
				// A resource is currently connected - release it
				// and clear the handle
				resource.release();
				resource = null;
				resourceHandles[intIndex].set(resource);
			}
		}
	}

	/**
	 * Fetch the specified request from storage.
	 *
	 * @param hostInterface host interface that request will be processed by
	 * @param requestId Identifier of the stored request to be fetched
	 * @return Requested stored VTI client request
	 * @exception Exception Thrown if the request could not be fetched
	 */
	private static final VtiClientRequest fetchRequest(
											VtiHostClientInterface hostInterface,
											String requestId) 
										throws Exception
	{
		StorageHandler storageHandler = null;
		try
		{
			// Fetch next request using the storage handler
			storageHandler = VtiStorage.getStorageHandler();
			VtiClientRequest request = null;
			// This uses the same "X" prefix split as deleteRequest.
			if (requestId.startsWith("X") == true)
			{
				// An XML request is being fetched
				request = fetchXmlRequest(storageHandler, requestId);
			}
			else
			{
				// A SELECT or session request is being fetched
				request = fetchSessionRequest(storageHandler, requestId);
			}

			// Set the request host interface and return the request
			request.setHostInterface(hostInterface);
			// On success the handler is released before returning, and on failure the catch
			// releases it, so the handler is never kept.
			VtiStorage.releaseStorageHandler(storageHandler);
			return request;
		}
		catch (Exception e)
		{
			// Attempt to back out any unfinished transactions
			if (storageHandler != null)
			{
				try
				{
					storageHandler.rollbackTransaction();
				}
				catch (StorageException e2)
				{
					// Ignore further errors during recovery
				}
				VtiStorage.releaseStorageHandler(storageHandler);
			}

			// Throw original exception
			throw e;
		}
	}

	/**
	 * Fetch the requested session request from the database.
	 *
	 * @param storageHandler Database connection that can be used to 
	 *						 access storage
	 * @param requestId ID of the session request to be retrieved
	 * @return Specified VTI SELECT or session request
	 * @exception StorageException Thrown if a storage error occurs
	 */
	private static final VtiSessionRequest fetchSessionRequest(
											StorageHandler storageHandler, 
											String requestId) 
										throws StorageException
	{
		// Fetch a request with the given ID if it exists
		StorageSelectCondition requestCondition = new StorageSelectCondition(
														"requestId", 
														0, 
														requestId);
		Storable[] requests = storageHandler.fetchWhere("vti_sreq", 
														requestCondition);
		if (requests.length == 0)
		{
			// No such request exists
			throw new StorageException();
		}

		// Set the request as store and forward
		VtiSessionRequest request = (VtiSessionRequest)requests[0];
		// The header is marked as store and forward before the elements are attached.
		request.setHeaderStoreAndForwardFlag(true);

		// Fetch all request elements 
		StorageOrderSpecification[] seq1 
							= new StorageOrderSpecification[]
								{
									new StorageOrderSpecification("transferSequence")
								};
		StorageOrderSpecification[] seq2 
							= new StorageOrderSpecification[]
								{
									new StorageOrderSpecification("transferSequence"), 
									new StorageOrderSpecification("sequenceNumber")
								};
		StorageOrderSpecification[] seq3 
							= new StorageOrderSpecification[]
								{
									new StorageOrderSpecification("tableSequence"), 
									new StorageOrderSpecification("sequenceNumber")
								};
		StorageOrderSpecification[] seq4 
							= new StorageOrderSpecification[]
								{
									new StorageOrderSpecification("sequence")
								};
		// Function keys, screen lines, screen tables and object headers are read without an order
		// specification.
		Storable[] functionKeys = storageHandler.fetchWhere("vti_sreqfkey", 
															requestCondition);
		Storable[] screenLines = storageHandler.fetchWhere("vti_sreqsline", 
															requestCondition);
		Storable[] screenTables = storageHandler.fetchWhere("vti_sreqstbl", 
															requestCondition);
		// Table data is ordered by tableSequence, then sequenceNumber. The row grouping below
		// opens a new row whenever the row number changes, so the cells of one row must arrive
		// together.
		Storable[] screenTableData = storageHandler.fetchWhere("vti_sreqstbldata", 
															requestCondition, seq3);
		Storable[] transferHeaders = storageHandler.fetchWhere("vti_sreqtfrhdr", 
															requestCondition, seq1);
		Storable[] transferFields = storageHandler.fetchWhere("vti_sreqtfrfld", 
															requestCondition, seq2);
		Storable[] transferData = storageHandler.fetchWhere("vti_sreqtfrdata", 
															requestCondition, seq2);
		Storable[] objectHeaders = storageHandler.fetchWhere("vti_sreqobjhdr", 
															requestCondition);
		// Object data blocks are ordered by sequence because they are joined into one string that
		// the headers address by offset.
		Storable[] objectData = storageHandler.fetchWhere("vti_sreqobjdata", 
															requestCondition, seq4);

		// Cast all request elements to the respective types and attach them
		// to the request
		VtiFunctionKey[] typedFunctionKeys = new VtiFunctionKey[functionKeys.length];
		VtiScreenLine[] typedScreenLines = new VtiScreenLine[screenLines.length];
		VtiScreenTable[] typedScreenTables = new VtiScreenTable[screenTables.length];
		VtiSessionRequestScreenTableData[] typedScreenTableData 
							= new VtiSessionRequestScreenTableData[screenTableData.length];
		VtiTransferHeader[] transferHeaders2 
							= new VtiTransferHeader[transferHeaders.length];
		VtiTransferField[] transferFields2 = new VtiTransferField[transferFields.length];
		VtiTransferData[] transferData2 = new VtiTransferData[transferData.length];
		VtiSessionRequestObjectHeader[] objectHeaders2 
							= new VtiSessionRequestObjectHeader[objectHeaders.length];
		VtiSessionRequestObjectData[] objectData2 
							= new VtiSessionRequestObjectData[objectData.length];
		int intIndex = typedFunctionKeys.length;
		while (intIndex-- > 0)
		{
			// Cast current function key and add it to the request
			typedFunctionKeys[intIndex] = (VtiFunctionKey)functionKeys[intIndex];
		}
		intIndex = typedScreenLines.length;
		while (intIndex-- > 0)
		{
			// Cast current screen line and add it to the request
			typedScreenLines[intIndex] = (VtiScreenLine)screenLines[intIndex];
		}
		intIndex = typedScreenTables.length;
		while (intIndex-- > 0)
		{
			// Cast current screen table and add it to the request
			typedScreenTables[intIndex] = (VtiScreenTable)screenTables[intIndex];
		}
		intIndex = typedScreenTableData.length;
		while (intIndex-- > 0)
		{
			// Cast screen table data element and add it to the request
			typedScreenTableData[intIndex] 
							= (VtiSessionRequestScreenTableData)screenTableData[intIndex];
		}
		intIndex = transferHeaders2.length;
		while (intIndex-- > 0)
		{
			// Cast current transfer header and add it to the request
			transferHeaders2[intIndex]  
							= (VtiTransferHeader)transferHeaders[intIndex];
		}
		intIndex = transferFields2.length;
		while (intIndex-- > 0)
		{
			// Cast current transfer field and add it to the request
			transferFields2[intIndex] 
							= (VtiTransferField)transferFields[intIndex];
		}
		intIndex = transferData2.length;
		while (intIndex-- > 0)
		{
			// Cast current transfer data and add it to the request
			transferData2[intIndex] = (VtiTransferData)transferData[intIndex];
		}
		intIndex = objectHeaders2.length;
		while (intIndex-- > 0)
		{
			// Cast current object header and add it to the request
			objectHeaders2[intIndex] 
							= (VtiSessionRequestObjectHeader)objectHeaders[intIndex];
		}
		intIndex = objectData2.length;
		while (intIndex-- > 0)
		{
			// Cast current object data and add it to the request
			objectData2[intIndex] = (VtiSessionRequestObjectData)objectData[intIndex];
		}

		// Set object data within the screen lines
		StringBuffer tempBuffer = new StringBuffer();
		// All object data blocks form one text. Each object header picks its slice of it by offset
		// and length.
		for(intIndex = 0; intIndex < objectData2.length; intIndex++)
		{
			// Append current data block to the buffer
			tempBuffer.append(objectData2[intIndex].getData());
		}
		String objectText = tempBuffer.toString();
		int objectTextLength = objectText.length();
		for(intIndex = 0; intIndex < screenLines.length; intIndex++)
		{
			// If the current screen line has object text attached, set its
			// value from the object text extracted from the records
			VtiScreenLine screenLine = typedScreenLines[intIndex];
			if (screenLine.getObjectDataFlag() == true)
			{
				// Obtain object ID
				String tempStr = Converter.integerToString(screenLine.getLine());
				// The object ID is the screen line number followed by the start column, each
				// padded with '0' to three characters. The result must equal the header's
				// getObjectId() exactly, and only "S" headers are used.
				String objectId = StringUtil.stringPad(tempStr, 3, '0', true);
				tempStr = Converter.integerToString(screenLine.getStartColumn());
				objectId += StringUtil.stringPad(tempStr, 3, '0', true);

				// Attempt to match this identifier to a given object header
				for(int intIndex2 = 0; intIndex2 < objectHeaders2.length; intIndex2++)
				{
					// Attempt to match the current object ID
					if (objectHeaders2[intIndex2].getObjectId().equals(objectId) == true)
					{
						// Object ID matched - ensure correct type
						if (objectHeaders2[intIndex2].getObjectType().equals("S") == true)
						{
							// Object type matched - extract text (if available)
							// and apply it to the line
							int objectOffset = objectHeaders2[intIndex2].getOffset();
							int objectLength = objectHeaders2[intIndex2].getLength();
							// For example, with 12 characters of text, offset 10 and length 5
							// yield the 2 remaining characters. An offset of 12 or more leaves the
							// line value unchanged.
							if (objectOffset < objectTextLength)
							{
								tempStr = objectText.substring(objectOffset);
								if (tempStr.length() > objectLength)
								{
									// Truncate to specified length
									tempStr = tempStr.substring(0, objectLength);
								}
								// Trailing spaces are trimmed before the value is set.
								screenLine.setFieldValue(
												StringUtil.stringTrimRight(tempStr));
							}

							// Match found - no point retaining unprocessed text
							// and headers
							break;
						}
					}
				}
			}
		}

		// Create rows within all tables and attach them to the appropriate
		// tables
		for(intIndex = 0; intIndex < screenTables.length; intIndex++)
		{
			// Fetch all data rows within the current table and add them
			VtiSessionRequestScreenTable currentTable 
									= (VtiSessionRequestScreenTable)screenTables[intIndex];
			// A data element belongs to this table when its tableSequence equals the table's
			// sequence number.
			int tableSequence = currentTable.getSequenceNumber();
			int rowNumber = -1;
			int currentRowNumber = -1;
			int columnNumber = -1;
			String columnValue = null;
			VtiScreenTableRow currentRow = null;
			for(int intIndex2 = 0; intIndex2 < screenTableData.length; intIndex2++)
			{
				// Include the current data element if it is part of this table
				if (typedScreenTableData[intIndex2].getTableSequence() == tableSequence)
				{
					// Data element needs to be included in the current table - obtain
					// the row number and column number involved
					rowNumber = typedScreenTableData[intIndex2].getRowNumber();
					// Column numbers are 1-based; the cell is written at columnNumber - 1.
					columnNumber = typedScreenTableData[intIndex2].getColumnNumber();
					columnValue = typedScreenTableData[intIndex2].getFieldValue();
					// currentRowNumber starts at -1, so the first cell always opens a row. After
					// that, a row is appended whenever the row number changes.
					if (currentRowNumber < 0 || rowNumber != currentRowNumber)
					{
						// This is a new row - write the last row to the table if
						// necessary and allocate a new row
						if (currentRow != null)
						{
							// A current row needs to be written
							currentTable.appendRow(currentRow);
						}
						currentRow = currentTable.getNewRow();
						currentRowNumber = rowNumber;
					}

					// Set object text within screen table data if attached
					if (typedScreenTableData[intIndex2].getObjectDataFlag() == true)
					{
						// Compose the current screen table data object ID
						String tempStr = Converter.integerToString(tableSequence);
						// The cell object ID is the table sequence, row number and column number,
						// each padded with '0' to three characters. Only "T" headers are used.
						String objectId = StringUtil.stringPad(tempStr, 3, '0', true);
						tempStr = Converter.integerToString(rowNumber);
						objectId += StringUtil.stringPad(tempStr, 3, '0', true);
						tempStr = Converter.integerToString(columnNumber);
						objectId += StringUtil.stringPad(tempStr, 3, '0', true);

						// Attempt to match this identifier to a given object header
						for(int intIndex2a = 0; intIndex2a < objectHeaders2.length; intIndex2a++)
						{
							// Attempt to match the current object ID
							if (objectHeaders2[intIndex2a].getObjectId().equals(objectId) == true)
							{
								// Object ID matched - ensure correct type
								if (objectHeaders2[intIndex2a].getObjectType().equals("T") == true)
								{
									// Object type matched - extract text (if available)
									// and apply it to the row
									int objectOffset = objectHeaders2[intIndex2a].getOffset();
									int objectLength = objectHeaders2[intIndex2a].getLength();
									if (objectOffset < objectTextLength)
									{
										tempStr = objectText.substring(objectOffset);
										if (tempStr.length() > objectLength)
										{
											// Truncate to specified length
											tempStr = tempStr.substring(0, objectLength);
										}
										// Object text replaces the stored field value only when
										// the offset lies inside the text. Otherwise the stored
										// value is kept.
										columnValue = StringUtil.stringTrimRight(tempStr);
									}

									// Match found - no point retaining unprocessed text
									// and headers
									break;
								}
							}
						}
					}

					// Set current value for column on this row
					currentRow.setFieldValueAt(columnNumber - 1, columnValue);
				}
			}

			// Finish processing the current table by writing the current row
			// if necessary
			if (currentRow != null)
			{
				// A current row needs to be written
				currentTable.appendRow(currentRow);
				// Reset so the next table starts without an open row.
				currentRow = null;
			}
		}

		// Build up the transfer structures for each transfer included
		// in the request
		for(intIndex = 0; intIndex < transferHeaders2.length; intIndex++)
		{
			// Fetch all data fields within the current transfer and add them
			VtiTransferHeader currentTransfer = transferHeaders2[intIndex];
			// Fields and data are joined to this header by transferSequence.
			int transferSequence = currentTransfer.getTransferSequence();

			// Add all transfer field definitions for this header
			for(int intIndex2 = 0; intIndex2 < transferFields2.length; intIndex2++)
			{
				// Add transfer field definition if sequences match
				if (transferFields2[intIndex2].getTransferSequence() == transferSequence)
				{
					// Add the current field to the transfer
					currentTransfer.addField(transferFields2[intIndex2]);
				}
			}

			// Count the number of field values to be written for the current
			// transfer
			int rowCount = 0;
			// There are two passes: the first counts so fieldValues is sized exactly, and the
			// second fills it in fetch order.
			for(int intIndex2 = 0; intIndex2 < transferData2.length; intIndex2++)
			{
				// Count the field value if sequences match
				if (transferData2[intIndex2].getTransferSequence() == transferSequence)
				{
					rowCount++;
				}
			}

			// Obtain all field values to be written for the table and add it to
			// the transfer
			VtiTransferData[] fieldValues = new VtiTransferData[rowCount];
			int currentRowNo = 0;
			for(int intIndex2 = 0; intIndex2 < transferData2.length; intIndex2++)
			{
				// Add the field value if sequences match
				if (transferData2[intIndex2].getTransferSequence() == transferSequence)
				{
					fieldValues[currentRowNo] = transferData2[intIndex2];
					currentRowNo++;
				}
			}
			currentTransfer.setData(fieldValues);

			// If a LDB table is available, map data into it
			VtiLdbTable table = VtiLdbManager.getTable(
										request.getHostInterfaceId(), 
										transferHeaders2[intIndex].getTableName());
			// Without an LDB table for this interface and table name, the transfer keeps only its
			// raw data and no rows are set.
			if (table != null)
			{
				// Arrange the transfer data into a set of rows matching the
				// fields and add them
				int columnValueRowNumber = -1;
				int columnValueColumnNumber = -1;
				String columnFieldValue = null;
				int currentLdbRowNumber = -1;
				Vector rowList = new Vector();
				VtiLdbTableRow currentLdbRow = null;
				for(int intIndex2 = 0; intIndex2 < transferData2.length; intIndex2++)
				{
					// Skip field values belonging to other transfers
					if (transferData2[intIndex2].getTransferSequence() != transferSequence)
					{
						continue;
					}

					// Retrieve the row and column numbers applicable to the
					// current field
					columnValueRowNumber = transferData2[intIndex2].getRowNumber();
					// Column numbers are 1-based here too; setFieldValueAt gets columnNumber - 1.
					columnValueColumnNumber = transferData2[intIndex2].getColumnNumber();
					columnFieldValue = transferData2[intIndex2].getFieldValue();

					// If the current row number does not match the last row
					// number, we need to start a new row so append the last
					// row if any and commence a new one
					if (currentLdbRowNumber > 0 && columnValueRowNumber != currentLdbRowNumber)
					{
						rowList.addElement(currentLdbRow);
						currentLdbRow = null;
					}

					// Set the current row indicator for the next iteration
					currentLdbRowNumber = columnValueRowNumber;

					// If no current LDB row exists, obtain a new LDB row and
					// map the table to it
					if (currentLdbRow == null)
					{
						// The row is built for this table, and the table is also set on it.
						currentLdbRow = new VtiLdbTableRow(table);
						currentLdbRow.setTable(table);
					}

					// Set the field value in the table row
					currentLdbRow.setFieldValueAt(columnValueColumnNumber - 1,
													columnFieldValue, false, false);
				}

				// Add the final row to the list of rows if one exists
				if (currentLdbRow != null)
				{
					rowList.addElement(currentLdbRow);
				}

				// Convert the list-based set of rows into an array and
				// set them in the header
				VtiLdbTableRow[] tableRows = new VtiLdbTableRow[rowList.size()];
				// copyInto keeps the order in which the rows were closed.
				rowList.copyInto(tableRows);
				currentTransfer.setRows(tableRows);
			}
		}

		// Add the individual items to the request
		request.setFunctionKeys(typedFunctionKeys);
		request.setScreenLines(typedScreenLines);
		// The casts above copy references only, so the rows appended to each
		// VtiSessionRequestScreenTable are reached through these screen tables. Table data and
		// object records are not set on the request themselves.
		request.setScreenTables(typedScreenTables);
		request.setTransferHeaders(transferHeaders2);

		// Return the completely-formed request
		return request;
	}

	/**
	 * Initialise the thread.
	 */
	private final void initialise()
	{
	    // Read host connectivity flag from the configuration file
		ConfigFile configFile = VtiServer.getConfigFile();
		try
		{
			maintainHostConnectivity = configFile.getBoolean("!VTI_CFGSECT_GENERAL", 
									"!VTI_CFGKEY_MAINTAIN_HOST_CONNECTIVITY", 
									true);
		}
		catch (ConfigException e)
		{
			Log.abort(e.getMessage());
		}

		// Perform database access to obtain all stored requests
		try
		{
			// Load stored requests from both request tables
			StorageHandler storageHandler = VtiStorage.getStorageHandler();
			// Stored requests are queued into interfaces found through VtiHostInterface,
			// independent of the arrays built below, so this can run before them. Session and XML
			// tables share one handler.
			loadStoredRequests(storageHandler, "vti_sreq");
			loadStoredRequests(storageHandler, "vti_xreq");
			VtiStorage.releaseStorageHandler(storageHandler);
		}
		catch (StorageException e)
		{
			// Load error has occurred - terminate server
			Log.abort("!VTI_MSGFMT_ERROR_FETCHING_STORED_REQUEST", e);
		}

		// Add client host interfaces
		Enumeration clientInterfaces = VtiHostInterface.getClientInterfaces();
		while (clientInterfaces.hasMoreElements())
		{
			// Append the current client host interface to the interface,
			// resource handle and retry time arrays
			VtiHostClientInterface hostClientInterface 
								= (VtiHostClientInterface)clientInterfaces.nextElement();
			// The three arrays grow by one per interface and are copied together, so one index
			// names the same interface, resource handle and retry time in each.
			int instanceCount = hostClientInterfaces.length;
			VtiHostClientInterface[] newHostClientInterfaces 
								= new VtiHostClientInterface[instanceCount + 1];
			ObjectHandle[] newResourceHandles = new ObjectHandle[instanceCount + 1];
			long[] newRetryNotBeforeTimes = new long[instanceCount + 1];
			int intIndex = instanceCount;
			while (intIndex-- > 0)
			{
				// Retrieve the existing host interface
				newHostClientInterfaces[intIndex] = hostClientInterfaces[intIndex];
				newResourceHandles[intIndex] = resourceHandles[intIndex];
				newRetryNotBeforeTimes[intIndex] = retryNotBeforeTimes[intIndex];
			}

			// Add the new host client interface and store back the array
			// of host interfaces and process states
			newHostClientInterfaces[instanceCount] = hostClientInterface;
			// Each interface gets an empty handle, which process() fills when it connects.
			newResourceHandles[instanceCount] = new ObjectHandle();
			// -1 means no back-off, so the first pass may process this interface at once.
			newRetryNotBeforeTimes[instanceCount] = -1;
			hostClientInterfaces = newHostClientInterfaces;
			resourceHandles = newResourceHandles;
			retryNotBeforeTimes = newRetryNotBeforeTimes;
		}
	}
}
