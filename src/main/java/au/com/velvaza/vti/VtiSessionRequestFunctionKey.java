package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 * The VtiSessionRequestFunctionKey object allows saving function key
 * host information to the queue/database.
**/

public final class VtiSessionRequestFunctionKey
	extends VtiFunctionKey
{
	//
	// Storage Support
	//

	private static StorageTable storageTable = makeStorageTable();

	/**
	 * Rows are keyed by requestId then sequenceNumber, which are key positions 1 and 2 in
	 * makeStorageTable.
	 */
	private String requestId;
	private int sequenceNumber;
	/**
	 * The counter is shared by every instance in the JVM and starts at 0 each time the class is
	 * loaded. Numbers are therefore unique only within one run.
	 */
	private static int sequenceCounter = 0;

		/**
		 * Gets the requestId property used for persistent storage support.
		 * @return String
		**/
	public final String getRequestId() {
		return requestId;
	}

		/**
		 * Sets the requestId property for persistent storage support.
		 * @param requestId String
		**/
	public final void setRequestId(String requestId) {
		this.requestId = requestId;
	}

		/** @see au.com.velvaza.ecssdk.storage.Storable */
	public final StorageProperties getStorageProperties(StorageTable table) {
		// The base function key columns come first, then the two key columns are added to the same
		// properties.
		StorageProperties storageProperties = super.getStorageProperties(table);
		storageProperties.setString("requestId", requestId);
		// The key column holds text, so the number is padded with zeros to its length to sort in
		// number order.
		storageProperties.setString("sequenceNumber", StringUtil.stringPad(Converter.integerToString(sequenceNumber), 10, '0'));
		return storageProperties;
	}

		/** @see au.com.velvaza.ecssdk.storage.Storable */
	public final void setStorageProperties(StorageTable table, StorageProperties storageProperties)
		throws StorageFieldFormatException
	{
		super.setStorageProperties(table, storageProperties);
		this.requestId = storageProperties.getString("requestId");
		this.sequenceNumber = storageProperties.getInteger("sequenceNumber");
	}

	public VtiSessionRequestFunctionKey()
	{
	}

	//============================================================================
	// Non-Storage Related Methods
	//============================================================================

		/**
		 * Constructs a host function key object for storing the function keys
		 * passed to the host.
		**/
	public VtiSessionRequestFunctionKey(String requestId, VtiFunctionKey fkey) {
		super(
			fkey.getHostInterfaceId(),
			fkey.getApplicationNumber(),
			fkey.getVersionNumber(),
			fkey.getFunctionId(),
			fkey.getFunctionKeyId(),
			fkey.getRefreshId(),
			fkey.getActionCode(),
			fkey.getActivatedFlag(),
			fkey.getShowFlag(),
			fkey.getFkeyText(),
			fkey.getMenuGroup(),
			fkey.getMenuSequence());
		this.requestId = requestId;
		// Each copy takes the next number from the shared counter, so the keys of one request
		// follow the order in which its keys were copied.
		this.sequenceNumber = getNextSequenceNumber();
	}

		/**
		 * Constructs a host function key object manually.
		**/
	public VtiSessionRequestFunctionKey(
		String requestId, int sequenceNumber, int hostInterfaceId, int applicationNumber, int versionNumber,
		String functionId, String functionKeyId, int refreshId, String actionCode, boolean activatedFlag,
		boolean showFlag, String fkeyText, String menuGroup, int menuSequence)
	{
		super(
			hostInterfaceId,
			applicationNumber,
			versionNumber,
			functionId,
			functionKeyId,
			refreshId,
			actionCode,
			activatedFlag,
			showFlag,
			fkeyText,
			menuGroup,
			menuSequence);
		this.requestId = requestId;
		// The given sequence number is used as it is and does not advance the shared counter.
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * The method is synchronized so that requests built on different threads never receive the
	 * same number.
	 */
	public static final synchronized int getNextSequenceNumber() {
		return ++sequenceCounter;
	}

		/**
		 * Gets the storage table for this object type.
		 * @return StorageTable
		**/
	public final StorageTable getStorageTable() {
		return storageTable;
	}

	/**
	 * The key columns come first. The base function key columns are copied with only name, length
	 * and type, so none of them is a key in vti_sreqfkey.
	 */
	private static final StorageTable makeStorageTable() {
		StorageField[] baseFields = new StorageField[] {
			new StorageField("requestId", 25, 0, 1),
			new StorageField("sequenceNumber", 10, 0, 2)
		};
		// VtiFunctionKey is the superclass, so it is initialized before this static initializer
		// runs and storageTable_ is already available here.
		StorageField[] vtiFields = VtiFunctionKey.storageTable_.getFields();
		StorageField[] fields = new StorageField[baseFields.length + vtiFields.length];
		int z = 0;
		for (int i=0; i<baseFields.length; i++) fields[z++] = baseFields[i];
		for (int i=0; i<vtiFields.length; i++) {
			fields[z++] =
				new StorageField(
					vtiFields[i].getName(),
					vtiFields[i].getLength(),
					vtiFields[i].getType());
		}
		return new StorageTable(
			"vti_sreqfkey", //Table Name
			"au.com.velvaza.vti.VtiSessionRequestFunctionKey", //Factory Name
			fields
		);
	}

}
