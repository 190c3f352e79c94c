/*
 * Persists one local-database index, identified by host interface id, table name and index id, as
 * a row of the vti_ldbidx storage table. The index also holds an in-memory array of
 * VtiLdbIndexField entries, kept ordered by sequence number through addField.
 * get/setStorageProperties store only the three key values, so the field array is not part of the
 * stored row.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiLdbIndex implements Storable {

	// Field(s)
	private static StorageTable storageTable = new StorageTable(
			"vti_ldbidx",
			VtiLdbIndex.class.getName(),
			new StorageField[] {
					new StorageField("hostInterfaceId", 4, 1, 1),
					new StorageField("tableName", 32, 0, 2),
					new StorageField("indexId", 32, 0, 3)
			}
	);

	private int hostInterfaceId;
	private String tableName;
	private String indexId;

	/**
	 * The array starts empty and is never null after construction. addField replaces it with a new
	 * array instead of changing it in place.
	 */
	private VtiLdbIndexField[] fields;

	// Constructor(s)
	public VtiLdbIndex() {
		super();
		fields = new VtiLdbIndexField[0];
	}

	public VtiLdbIndex(int hostInterfaceId, String tableName, String indexId) {
		this();
		this.hostInterfaceId = hostInterfaceId;
		this.tableName = tableName;
		this.indexId = indexId;
	}

	// Method(s)
	public final StorageProperties getStorageProperties(StorageTable storageTable) {

		StorageProperties storageProperties = new StorageProperties(storageTable.getFields().length);
		storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
		storageProperties.setString("tableName", tableName);
		storageProperties.setString("indexId", indexId);

		return storageProperties;

	}

	public final void setStorageProperties(StorageTable storageTable, StorageProperties storageProperties)
			throws StorageFieldFormatException {
		// The value stored under sapInterfaceId is passed as the fallback for hostInterfaceId.
		// Java evaluates that argument before the outer call, so sapInterfaceId is always read.
		hostInterfaceId = storageProperties.getInteger("hostInterfaceId",
				storageProperties.getInteger("sapInterfaceId"));
		tableName = storageProperties.getString("tableName");
		indexId = storageProperties.getString("indexId");

	}

	public final StorageTable getStorageTable() {	
		return storageTable;
	}

	public final String getTableName() {
		return tableName;
	}

	public final String getIndexId() {
		return indexId;
	}

	public final int getHostInterfaceId() {
		return this.hostInterfaceId;
	}

	/**
	 * The internal array is returned directly. Because addField swaps in a new array, an array
	 * returned earlier keeps its old contents.
	 */
	public final VtiLdbIndexField[] getFields() {
		return fields;
	}

	/**
	 * Adds an index field to this object's array. The array is ordered by field
	 * sequence number.
	 * 
	 * @param field
	 *            the field to add to this object's index field array.
	 */
	public final synchronized void addField(VtiLdbIndexField field) {

		int sequenceNumber = field.getSequenceNumber();

		int position;
		// The scan walks backwards from the end and stops at the last field whose sequence number
		// is smaller than the new one. If no field is smaller, position ends at -1. For example,
		// adding 4 to sequences [1,3,5] stops at index 1, so the field is inserted at index 2,
		// giving [1,3,4,5].
		for (position = fields.length; --position >= 0;) {
			if (fields[position].getSequenceNumber() < sequenceNumber) {
				break;
			}
		}

		/*
		 * Position is just after the last existing field that has a sequence
		 * number less than the new field.
		 */
		position++;

		VtiLdbIndexField[] newFields = new VtiLdbIndexField[fields.length + 1];
		// i walks the new array and j walks the old one. j does not advance at the insert slot, so
		// every old field is copied exactly once.
		for (int i = 0, j = 0; i < newFields.length; i++) {
			if (i == position) {
				newFields[i] = field;
			} else {
				newFields[i] = fields[j++];
			}
		}

		fields = newFields;
	}

}
