/*
 * Persists one field of a local-database index as a row of the vti_ldbidxfld storage table. The
 * row is keyed by host interface id, table name, index id and field id, and its sequence number
 * gives the field's place in the index. VtiLdbIndex.addField reads that number to keep its field
 * array ordered.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiLdbIndexField implements Storable {

	// Field(s)
	private static StorageTable storageTable = new StorageTable(
			"vti_ldbidxfld",
			VtiLdbIndexField.class.getName(),
			new StorageField[] {
					new StorageField("hostInterfaceId", 4, 1, 1),
					new StorageField("tableName", 32, 0, 2),
					new StorageField("indexId", 32, 0, 3),
					new StorageField("fieldId", 32, 0, 4),
					new StorageField("sequenceNumber", 3, 1) }
	);

	private int hostInterfaceId;
	private String tableName;
	private String indexId;
	private String fieldId;
	private int sequenceNumber;

	// Constructor(s)
	public VtiLdbIndexField() {
		super();
	}

	public VtiLdbIndexField(int hostInterfaceId, String tableName, String indexId, String fieldId, int sequenceNumber) {
		this();
		this.hostInterfaceId = hostInterfaceId;
		this.tableName = tableName;
		this.indexId = indexId;
		this.fieldId = fieldId;
		this.sequenceNumber = sequenceNumber;
	}

	// Method(s)
	public final StorageProperties getStorageProperties(StorageTable storageTable) {

		// The property set is sized from the storage table passed in, and all five values are
		// written under the same names that setStorageProperties reads back.
		StorageProperties storageProperties = new StorageProperties(storageTable.getFields().length);
		storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
		storageProperties.setString("tableName", tableName);
		storageProperties.setString("indexId", indexId);
		storageProperties.setString("fieldId", fieldId);
		storageProperties.setInteger("sequenceNumber", sequenceNumber);

		return storageProperties;
	}

	public final void setStorageProperties(StorageTable storageTable, StorageProperties storageProperties)
			throws StorageFieldFormatException {
		
		// Unlike VtiLdbIndex, this reads hostInterfaceId with no sapInterfaceId fallback.
		hostInterfaceId = storageProperties.getInteger("hostInterfaceId");
		tableName = storageProperties.getString("tableName");
		indexId = storageProperties.getString("indexId");
		fieldId = storageProperties.getString("fieldId");
		sequenceNumber = storageProperties.getInteger("sequenceNumber");
	}

	public final StorageTable getStorageTable() {
		return storageTable;
	}

	public final int getHostInterfaceId() {
		return hostInterfaceId;
	}

	public final String getTableName() {
		return tableName;
	}

	public final String getFieldId() {
		return fieldId;
	}

	public final String getIndexId() {
		return indexId;
	}

	/**
	 * Returns the sequence number of this field within the containing index.
	 * 
	 * @return the index field's sequence number.
	 */
	public final int getSequenceNumber() {
		// VtiLdbIndex.addField places a field after every field with a smaller number and before
		// any field with an equal or larger one.
		return sequenceNumber;
	}

}
