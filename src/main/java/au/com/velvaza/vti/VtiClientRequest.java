package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * VtiClientRequest is the abstract base class for all VT Interface client requests.
 */

public abstract class VtiClientRequest implements Storable
{
	
	protected VtiHostClientInterface hostInterface_;
	protected int                    hostInterfaceId_;
	protected String                       requestId_;
	protected boolean                      processed_ = false;
	protected Thread                requestingThread_;
	protected int                           timeout_  = 0;
	protected Throwable                   exception_  = null;

	private static int requestSequenceNumber = 0;

	
	/**
	 * Returns the host interface identifier to which this request belongs.
	 */
    
	public final int getHostInterfaceId()
	{
		return hostInterfaceId_;
	}

	/**
	 * Gets the id of the request.
	 */

	public final String getRequestId()
	{
		return requestId_;
	}

	/**
	 * Sets the exception which occurred when this request was being processed.
	 */

	public final void setException(Throwable exception)
	{
		exception_ = exception;
	}
	
	/**
	 * Returns a StorageProperties object containing the current values of this
	 * object's storable fields.
	 */
    
	public abstract StorageProperties getStorageProperties(StorageTable storageTable);
	
	/**
	 * Sets this object's fields from the specified data.
	 */
    
	public abstract void setStorageProperties(StorageTable storageTable,
											  StorageProperties storageProperties) throws StorageFieldFormatException;
											

	/**
	 * Creates a new VtiClientRequest with default settings.
	 */
	
	public VtiClientRequest()
	{
		
	}



	/**
	 * Creates a new VtiClientRequest with the specified settings.
	 * 
	 * @param requestingThread The thread which is asking this request to be processed
	 * @param hostInterface The host interface which is to process this request.
	 */
	
	public VtiClientRequest(Thread requestingThread, VtiHostClientInterface hostInterface)
	{
		requestingThread_ = requestingThread;
		hostInterface_ = hostInterface;
		hostInterfaceId_ = hostInterface.getHostInterfaceId();
	}

	/**
	 * Gets the next sequential number to be added to a given
	 * request's identifier, guaranteed unique in a multi-threaded
	 * environment.
	 */
    
	public final synchronized int getNextRequestSequenceNumber()
	{
		//The counter is shared by all requests, so lock on the class
		synchronized (VtiClientRequest.class)
		{
			return ++requestSequenceNumber;
		}
	}
	
	/**
	 * Gets the host interface to which the request has been assigned (which is
	 * the application type to which it is meant to be processed).
	 */
	
	public final VtiHostClientInterface getHostInterface()
	{
		return hostInterface_;
	}

	/**
	 * Sets the host interface to which the request will be assigned (which
	 * is the application type which will process it).
	 */

	public final void setHostInterface(VtiHostClientInterface hostInterface)
	{
		hostInterface_ = hostInterface;
	}

	/**
	 * Gets a storable representation of this request.
	 * This, along with the table definition, can be used
	 * to perform a wide variety of database operations.
	 */

	public abstract Storable[] getStorableData();
	
	/**
	 * Gets the thread that requested the processing of this request.
	 */
	
	public final Thread getRequestingThread()
	{
		return requestingThread_;
	}

	/**
	 * Sets whether this request has been processed.
	 */
	
	public final void setProcessed(boolean processed)
	{
		processed_ = processed;
	}

	/**
	 * Gets the storage table object corresponding to the type of
	 * object.
	 */

	public abstract StorageTable getStorageTable();

	/**
	 * Gets the timeout period for the request.
	 */
	
	public final int getTimeout()
	{
		return timeout_;
	}

	/**
	 * Gets whether this request has been processed.
	 */

	public final boolean isProcessed()
	{
		return processed_;
	}

	/**
	 * Sets the timeout period for the request.
	 */
	
	public final void setTimeout(int timeout)
	{
		timeout_ = timeout;
	}

	/**
	 * Gets the exception which occurred when this request was being processed.
	 */
	
	public final Throwable getException()
	{
		return exception_;
	}
	
}//end of VtiClientRequest
