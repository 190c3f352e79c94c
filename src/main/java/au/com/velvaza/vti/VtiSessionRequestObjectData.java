package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * The VtiSessionRequestObjectData object allows saving host information
 * to the queue/database in blocks.
**/

public final class VtiSessionRequestObjectData
	implements Storable
{
	//
	// Storage Support
	//

	public static final int BLOCK_SIZE = 128;

	/**
	 * Rows are keyed by requestId and a 1-based block sequence. BLOCK_SIZE also sets the data
	 * column width, so changing it changes both the column width and how getStorableData splits
	 * the data.
	 */
	private static StorageTable storageTable = new StorageTable(
		"vti_sreqobjdata", //Table Name
		"au.com.velvaza.vti.VtiSessionRequestObjectData", //Factory Name
		new StorageField[] {
			new StorageField("requestId", 25, 0, 1),
			new StorageField("sequence", 10, 1, 2),
			new StorageField("data", BLOCK_SIZE, 0)
		}
	);

	private String requestId;
	private int sequence;
	/**
	 * This holds at most BLOCK_SIZE characters. Only the last block of a request may be shorter.
	 */
	private String data;

		/**
		 * Gets the requestId property used for persistent storage support.
		 * @return String
		**/
	public final String getRequestId() {
		return requestId;
	}

		/** @see au.com.velvaza.ecssdk.storage.Storable */
	public final StorageProperties getStorageProperties(StorageTable table) {
		StorageProperties storageProperties = new StorageProperties(table.getFields().length);
		storageProperties.setString("requestId", requestId);
		storageProperties.setInteger("sequence", sequence);
		storageProperties.setString("data", data);
		return storageProperties;
	}

		/** @see au.com.velvaza.ecssdk.storage.Storable */
	public final void setStorageProperties(StorageTable table, StorageProperties storageProperties)
		throws StorageFieldFormatException
	{
		this.requestId = storageProperties.getString("requestId");
		this.sequence = storageProperties.getInteger("sequence");
		this.data = storageProperties.getString("data");
	}

	public VtiSessionRequestObjectData()
	{
	}

	//============================================================================
	// Non-Storage Related Methods
	//============================================================================

		/**
		 * Constructs a host object
		**/
	public VtiSessionRequestObjectData(
		String requestId,
		int sequence,
		String data)
	{
		this.requestId = requestId;
		this.sequence = sequence;
		this.data = data;
	}

		/**
		 * Gets the data to be stored in the queue/database.
		 * @return String
		**/
	public final String getData() {
		return data;
	}

		/**
		 * Gets the storage table for this object type.
		 * @return StorageTable
		**/
	public final StorageTable getStorageTable() { return storageTable; }

		/**
		 * Gets the block number for this block of data.
		 * @return int
		**/
	public final int getSequence() { return sequence; }

}
