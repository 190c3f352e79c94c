package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * The VtiSessionRequestObjectHeader object contains information about objects
 * saved to the queue/database. The format of the object id depends on the object
 * type.<br><br>
 * 'S' denotes a screen line object with an id in the format:<br>
 *     LLLCCC where<br>
 *     LLL is the field line on the screen<br>
 *     CCC is the field start column on the screen
 * <br><br>
 * 'T' denotes a screen table object with an id in the format:<br>
 *     BBBLLLCCC where<br>
 *     BBB is the sequence number of the screen table<br>
 *     LLL is the row in the table (1..number of rows)<br>
 *     CCC is the column in the table row (1..number of columns)
 * <br>
**/

public final class VtiSessionRequestObjectHeader
	implements Storable
{
	//
	// Storage Support
	//

	private static StorageTable storageTable = new StorageTable(
		"vti_sreqobjhdr", //Table Name
		"au.com.velvaza.vti.VtiSessionRequestObjectHeader", //Factory Name
		new StorageField[] {
			new StorageField("requestId", 25, 0, 1),
			new StorageField("objectId", 40, 0, 2),
			new StorageField("objectType", 1, 0, 3),
			new StorageField("offset", 10, 1),
			new StorageField("length", 10, 1)
		}
	);

	/**
	 * The key is requestId, objectId and objectType together. An 'S' id and a 'T' id therefore
	 * never collide, even if their digits match. Ids are 6 or 9 characters long, within the
	 * 40-character column.
	 */
	private String requestId;
	private String objectId;
	private String objectType;
	/**
	 * offset is a position in the concatenation of all long values of one request, as split across
	 * the VtiSessionRequestObjectData blocks.
	 */
	private int offset;
	/**
	 * length is the full value length. With 128-character blocks the value spans blocks
	 * offset/128+1 through (offset+length-1)/128+1. For example, offset 100 and length 100 covers
	 * characters 100-199, which are in blocks 1 and 2.
	 */
	private int length;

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
		storageProperties.setString("objectId", objectId);
		storageProperties.setString("objectType", objectType);
		storageProperties.setInteger("offset", offset);
		storageProperties.setInteger("length", length);
		return storageProperties;
	}

		/** @see au.com.velvaza.ecssdk.storage.Storable */
	public final void setStorageProperties(StorageTable table, StorageProperties storageProperties)
		throws StorageFieldFormatException
	{
		this.requestId = storageProperties.getString("requestId");
		this.objectId = storageProperties.getString("objectId");
		this.objectType = storageProperties.getString("objectType");
		this.offset = storageProperties.getInteger("offset");
		this.length = storageProperties.getInteger("length");
	}

	public VtiSessionRequestObjectHeader()
	{
	}

	//============================================================================
	// Non-Storage Related Methods
	//============================================================================

		/**
		 * Constructs a host session request object header object.
		 * @param requestId
		 * @param objectId
		 * @param objectType
		 * @param offset
		 * @param length
		**/
	public VtiSessionRequestObjectHeader(
		String requestId,
		String objectId,
		String objectType,
		int offset,
		int length)
	{
		this.requestId = requestId;
		this.objectId = objectId;
		this.objectType = objectType;
		this.offset = offset;
		this.length = length;
	}

		/**
		 * Gets the object type of the host object.
		 * @return String
		**/
	public final String getObjectType() { return objectType; }

		/**
		 * Gets the storage table for this object type.
		 * @return StorageTable
		**/
	public final StorageTable getStorageTable() { return storageTable; }

		/**
		 * Gets the objectId for the host object.
		 * @return String
		**/
	public final String getObjectId() { return objectId; }

		/**
		 * Gets the offset for the host object.
		 * @return int
		**/
	public final int getOffset() { return offset; }

		/**
		 * Gets the length for the host object.
		 * @return int
		**/
	public final int getLength() { return length; }

}
