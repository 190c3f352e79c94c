/*
 * Records which host database tables are available for an interface, each entry keyed by interface
 * id, application number, version number, table name and refresh id, and persisted in table
 * vti_ldbtblxref. The static storageTable describes the columns, getStorageProperties writes an
 * instance out by column name, and setStorageProperties fills one back in. The class offers no
 * setters, so its values come either from the full constructor or from a storage load.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * Storable class that encapsulates an entry in the list of available
 * host database tables.
 */
public final class VtiLdbTableXref
implements
    Storable
{
    /**
     * Built once when the class loads and shared by every instance.
     */
    private static StorageTable storageTable;
    static
    {
        // All five columns carry a fourth argument, numbered 1 to 5 in declaration order.
        storageTable = new StorageTable(
            "vti_ldbtblxref",
            VtiLdbTableXref.class.getName(),
            new StorageField[]
            {
                new StorageField(
                    "hostInterfaceId",
                    4,
                    1,
                    1),
                new StorageField(
                    "applicationNumber",
                    3,
                    1,
                    2),
                new StorageField(
                    "versionNumber",
                    3,
                    1,
                    3),
                new StorageField(
                    "tableName",
                    32,
                    0,
                    4),
                new StorageField(
                    "refreshId",
                    3,
                    1,
                    5)
            });
    }
    
    private int hostInterfaceId;
    private int applicationNumber;
    private int versionNumber;
    private String tableName;
    private int refreshId;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new VtiLdbTableXref object.
     */
    public VtiLdbTableXref()
    {
    }

    /**
     * Creates a new VtiLdbTableXref object. 
     */
    public VtiLdbTableXref(
        int hostInterfaceId,
        int applicationNumber,
        int versionNumber,
        String tableName,
        int refreshId)
    {
        this.hostInterfaceId = hostInterfaceId;
        this.applicationNumber = applicationNumber;
        this.versionNumber = versionNumber;
        this.tableName = tableName;
        this.refreshId = refreshId;
    }

    ////////////////////////////////////////////////////////////////////////////
    
    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    public final int getApplicationNumber()
    {
        return applicationNumber;
    }

    public final int getVersionNumber()
    {
        return versionNumber;
    }

    public final String getTableName()
    {
        return tableName;
    }

    public final int getRefreshId()
    {
        return refreshId;
    }

    ////////////////////////////////////////////////////////////////////////////

	// Storage

	public final StorageTable getStorageTable()
    {
        return storageTable;
    }

	/**
	 * Only the column count of the given table is used, to size the property set; the names
	 * written are fixed.
	 */
	public final StorageProperties getStorageProperties(
	StorageTable storageTable)
	{
		StorageProperties storageProperties = new StorageProperties(
            storageTable.getFields().length);
		
		storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
		storageProperties.setInteger("applicationNumber", applicationNumber);
        storageProperties.setInteger("versionNumber", versionNumber);
		storageProperties.setString("tableName", tableName);
		storageProperties.setInteger("refreshId", refreshId);
		
		return storageProperties;
	}
	
	public final void setStorageProperties(
	StorageTable storageTable,
	StorageProperties storageProperties)
	throws
		StorageFieldFormatException
	{
        // If no hostInterfaceId is stored, the sapInterfaceId value is used instead, matching
        // VtiLdbTableField's loader.
        this.hostInterfaceId = storageProperties.getInteger(
            "hostInterfaceId",
            storageProperties.getInteger("sapInterfaceId"));

		this.applicationNumber = storageProperties.getInteger("applicationNumber");
		this.versionNumber = storageProperties.getInteger("versionNumber");
        // The remaining columns are read by the same names that getStorageProperties writes.
        this.tableName = storageProperties.getString("tableName");
        this.refreshId = storageProperties.getInteger("refreshId");
	}
}
