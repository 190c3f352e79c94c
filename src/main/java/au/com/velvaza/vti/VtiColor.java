package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlColor;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * A color belonging to a host interface, with its SAP, VT220
 * and GUI representations.
 */

public final class VtiColor implements Storable
{

	private int hostInterfaceId;
	private String colorId;
	private String colorDesc;
	private int sapColor;
	private int vt220Color;
	private String guiColor;
	private HtmlColor guiColorInstance = null;
	private boolean guiColorParsed = false;
	
	private static StorageTable storageTable
		= new StorageTable("vti_color",
						   "au.com.velvaza.vti.VtiColor",
						   new StorageField[] {
							new StorageField("hostInterfaceId", 4, 1, 1),
							new StorageField("colorId", 10, 0, 2),
							new StorageField("colorDesc", 60, 0),
							new StorageField("sapColor", 1, 1),
							new StorageField("vt220Color", 1, 1),
							new StorageField("guiColor", 32, 0),
	});

	/**
	 * Gets the host interface id to which this color belongs.
	 */
    
	public final int getHostInterfaceId()
	{
		return hostInterfaceId;
	}

	/**
	 * Gets a property container object containing the storage
	 * values for this object.
	 */
    
	public final StorageProperties getStorageProperties(StorageTable storageTable)
	{
		StorageProperties props = new StorageProperties(storageTable.getFields().length);
		
		props.setInteger("hostInterfaceId", hostInterfaceId);
		props.setString("colorId", colorId);
		props.setString("colorDesc", colorDesc);
		props.setInteger("sapColor", sapColor);
		props.setInteger("vt220Color", vt220Color);
		props.setString("guiColor", guiColor);
		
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
		colorId                 = storageProperties.getString("colorId");
		colorDesc               = storageProperties.getString("colorDesc");
		sapColor                = storageProperties.getInteger("sapColor");
		vt220Color              = storageProperties.getInteger("vt220Color");
		guiColor                = storageProperties.getString("guiColor");
	}
	

	/**
	 * Creates a new VtiColor with default settings.
	 */
	
	public VtiColor()
	{
		
	}

	/**
	 * Creates a new VtiColor with the specified settings.
	 * 
	 * @param hostInterfaceId The host interface id to which the color belongs
	 * @param colorId The color id of this color
	 */
    
	public VtiColor(int hostInterfaceId, String colorId, String colorDesc, int sapColor, int vt220Color, String guiColor)
	{
		this.hostInterfaceId = hostInterfaceId;
		this.colorId = colorId;
		this.colorDesc = colorDesc;
		this.sapColor = sapColor;
		this.vt220Color = vt220Color;
		this.guiColor = guiColor;
	}

	/**
	 * Gets the GUI color of the color.
	 */
	
	public final String getGuiColor()
	{
		return guiColor;
	}

	/**
	 * Gets the VT220 color of the color.
	 */

	public final int getVt220Color()
	{
		return vt220Color;
	}

	/**
	 * Gets the storage table associated with color objects.
	 * 
	 * @see au.com.velvaza.ecssdk.storage.Storable
	 */
    
	public final StorageTable getStorageTable()
	{
		return storageTable;
	}

	/**
	 * Gets an HTML color which represents the GUI color
	 * that this instance uses.
	 */

	public final HtmlColor getGuiColorInstance()
	{
		if (guiColorParsed)
			return guiColorInstance;

		//Parse it now
		if (guiColor != null && !guiColor.equals(""))
		{
			try
			{
				guiColorInstance = new HtmlColor(guiColor);
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		guiColorParsed = true;
		
		return guiColorInstance;
	}

	/**
	 * Gets the color id of this color.
	 */
	
	public final String getColorId()
	{
		return colorId;
	}
	
}//end of VtiColor
