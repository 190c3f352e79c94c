/*
 * Holds one stored key value for a host table, keyed by interface, server, table name, last buffer
 * row and field id, and persisted in table vti_ldbtblskey. Instances are built with the full
 * constructor, or filled in by setStorageProperties after the no-argument constructor is used.
 * Only the timestamp, field id and field value can be read back through getters; the other fields
 * are reached only through the storage property methods.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiLdbTableStoredKey
implements
    Storable
{
    /**
     * Created once when the class loads and shared by all instances; getStorageTable always
     * returns this object.
     */
    private static StorageTable storageTable;
    static
    {
        // The first five columns carry a fourth argument numbered 1 to 5 in declaration order,
        // while fieldValue and timestamp do not.
        storageTable = new StorageTable(
            "vti_ldbtblskey",
            VtiLdbTableStoredKey.class.getName(),
            new StorageField[]
            {
                new StorageField(
                    "hostInterfaceId",
                    4,
                    1,
                    1),
                new StorageField(
                    "serverId",
                    15,
                    0,
                    2),
                new StorageField(
                    "tableName",
                    32,
                    0,
                    3),
                new StorageField(
                    "lastBufferRow",
                    10,
                    1,
                    4),
                new StorageField(
                    "fieldId",
                    32,
                    0,
                    5),
                new StorageField(
                    "fieldValue",
                    40,
                    0),
                new StorageField(
                    "timestamp",
                    20,
                    0)
            });
    }
    
    private int hostInterfaceId;
    private String serverId;
    private String tableName;
    private int lastBufferRow;
    private String fieldId;
    private String fieldValue;
    private long timestamp;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new VtiLdbTableStoredKey object.
     */
    public VtiLdbTableStoredKey()
    {
    }

    /**
     * Creates a new VtiLdbTableStoredKey object. 
     */
    public VtiLdbTableStoredKey(
        int hostInterfaceId,
        String serverId,
        String tableName,
        int lastRow,
        String fieldId,
        String fieldValue,
        long timestamp)
    {
        this.hostInterfaceId = hostInterfaceId;
        this.serverId = serverId;
        this.tableName = tableName;
        // The constructor's lastRow parameter is what fills lastBufferRow.
        this.lastBufferRow = lastRow;
        this.fieldId = fieldId;
        this.fieldValue = fieldValue;
        this.timestamp = timestamp;
    }

    ////////////////////////////////////////////////////////////////////////////

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final String getFieldId()
    {
        return fieldId;
    }

    public final String getFieldValue()
    {
        return fieldValue;
    }

    ////////////////////////////////////////////////////////////////////////////

	public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    /**
     * The property names written here must match the column names in the static table, because
     * setStorageProperties reads them back by the same names.
     */
    public final StorageProperties getStorageProperties(
        StorageTable storageTable)
    {
        StorageProperties storageProperties = new StorageProperties(
            storageTable.getFields().length);

        storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
        storageProperties.setString("serverId", serverId);
        storageProperties.setString("tableName", tableName);
        storageProperties.setInteger("lastBufferRow", lastBufferRow);
        storageProperties.setString("fieldId", fieldId);
        storageProperties.setString("fieldValue", fieldValue);
        // The timestamp is the only long-valued column, so it is written with setLong and read
        // back with getLong.
        storageProperties.setLong("timestamp", timestamp);

        return storageProperties;
    }

    public final void setStorageProperties(
        StorageTable storageTable,
        StorageProperties storageProperties)
    throws
        StorageFieldFormatException
    {
        // Unlike the field and xref classes, there is no sapInterfaceId fallback here; the
        // interface id is read from hostInterfaceId only.
        this.hostInterfaceId = storageProperties.getInteger("hostInterfaceId");
        this.serverId = storageProperties.getString("serverId");
        this.tableName = storageProperties.getString("tableName");
        this.lastBufferRow = storageProperties.getInteger("lastBufferRow");
        this.fieldId = storageProperties.getString("fieldId");
        this.fieldValue = storageProperties.getString("fieldValue");
        this.timestamp = storageProperties.getLong("timestamp");
    }
}
