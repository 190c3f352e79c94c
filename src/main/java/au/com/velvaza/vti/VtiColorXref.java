package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * Represents a color data refresh which has occurred
 * for a VtiColor.
 */

public final class VtiColorXref implements Storable
{
	private int hostInterfaceId;
	private int applicationNumber;
	private int versionNumber;
	private String colorId;
	private int refreshId;
	
	private static StorageTable storageTable
		= new StorageTable("vti_colorxref",
						   "au.com.velvaza.vti.VtiColorXref",
						   new StorageField[] {
							new StorageField("hostInterfaceId", 4, 1, 1),
							new StorageField("applicationNumber", 3, 1, 2),
							new StorageField("versionNumber", 3, 1, 3),
							new StorageField("colorId", 10, 0, 4),
							new StorageField("refreshId", 3, 1, 5),
	});

	/**
	 * Gets the host interface id to which this color refresh belongs.
	 */
    
	public final int getHostInterfaceId()
	{
		return hostInterfaceId;
	}

	/**
	 * Gets the application number to which this color refresh belongs.
	 */
    
	public final int getApplicationNumber()
	{
		return applicationNumber;
	}

	/**
	 * Gets the refresh id of this color refresh.
	 */
	
	public final int getRefreshId()
	{
		return refreshId;
	}

	/**
	 * Gets a property container object containing the storage
	 * values for this object.
	 */
    
	public final StorageProperties getStorageProperties(StorageTable storageTable)
	{
		StorageProperties props = new StorageProperties(storageTable.getFields().length);
		
		props.setInteger("hostInterfaceId", hostInterfaceId);
		props.setInteger("applicationNumber", applicationNumber);
		props.setInteger("versionNumber", versionNumber);
		props.setString("colorId", colorId);
		props.setInteger("refreshId", refreshId);
		
		return props;
	}

	/**
	 * Sets the values from a storage properties container.
	 * 
	 * @param storageTable The storage table object defining the field format.
	 * @param storageProperties A container describing the properties for this object
	 */
    
	public final void setStorageProperties(StorageTable storageTable,
										   StorageProperties storageProperties) throws StorageFieldFormatException
	{
		hostInterfaceId         = storageProperties.getInteger("hostInterfaceId");
		applicationNumber       = storageProperties.getInteger("applicationNumber");
		versionNumber           = storageProperties.getInteger("versionNumber");
		colorId                 = storageProperties.getString("colorId");
		refreshId               = storageProperties.getInteger("refreshId");
	}
	
	/**
	 * Gets the version number of the color refresh.
	 */

	public final int getVersionNumber()
	{
		return versionNumber;
	}
	
	/**
	 * Creates a new VtiColorXref with default settings.
	 */
	
	public VtiColorXref()
	{
		
	}

	/**
	 * Creates a new VtiColorXref with the specified settings.
	 * 
	 * @param hostInterfaceId The host interface id to which this refresh belongs
	 */
    
	public VtiColorXref(int hostInterfaceId, int applicationNumber,
						int versionNumber, String colorId, int refreshId)
	{
		this.hostInterfaceId = hostInterfaceId;
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.colorId = colorId;
		this.refreshId = refreshId;
	}

	/**
	 * Gets the storage table associated with color refresh objects.
	 * 
	 * @see au.com.velvaza.ecssdk.storage.Storable
	 */
    
	public final StorageTable getStorageTable()
	{
		return storageTable;
	}

	/**
	 * Gets the color id of this color refresh.
	 */
	
	public final String getColorId()
	{
		return colorId;
	}
	
}//end of VtiColorXref
