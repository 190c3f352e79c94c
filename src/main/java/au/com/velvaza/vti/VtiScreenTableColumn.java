package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * 	This describes a column of a <B>VtiScreenTable</B>. It is a
 * 	dedicated class in order to facilitate easy storage and
 * 	retrieval.
 *
 * 	@see VtiScreenTableRow
 */

public final class VtiScreenTableColumn implements Cloneable, Storable
{
	/**
	 * The keys here must match those used in getStorageProperties and setStorageProperties.
	 */
	private static StorageTable storageTable = new StorageTable(
		"vti_stblcol",
		"au.com.velvaza.vti.VtiScreenTableColumn",
		new StorageField[] {
			new StorageField("hostInterfaceId", 4, 1, 1),
			new StorageField("applicationNumber", 3, 1, 2),
			new StorageField("versionNumber", 3, 1, 3),
			new StorageField("functionId", 15, 0, 4),
			new StorageField("tableId", 15, 0, 5),
			new StorageField("fieldId", 15, 0, 6),
			new StorageField("refreshId", 3, 1, 7),
			new StorageField("tableNumber", 2, 1),
			new StorageField("tableLine", 2, 1),
			new StorageField("tableColumn", 2, 1),
			new StorageField("columnText", 40, 0),
			new StorageField("maxVDataRows", 3, 1)});

	/**	This is the host interface ID.
	 */

	private int hostInterfaceId;

	public final int getHostInterfaceId()
	{
		return hostInterfaceId;
	}

	/**	This is the application number.
	 */

	private int applicationNumber;

	public final int getApplicationNumber()
	{
		return applicationNumber;
	}

	public final int getRefreshId()
	{
		return refreshId;
	}

	/**
	 * 
	 * @see au.com.velvaza.ecssdk.storage.Storable#getStorageProperties(StorageTable)
	 */

	public final StorageProperties getStorageProperties(StorageTable storageTable)
	{
		// For this class's table the size is 12, one for each property set below.
		StorageProperties storageProperties = new StorageProperties(
			 	storageTable.getFields().length);

		storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
		storageProperties.setInteger("applicationNumber", applicationNumber);
		storageProperties.setInteger("versionNumber", versionNumber);
		storageProperties.setString("functionId", functionId);
		storageProperties.setString("tableId", tableId);
		storageProperties.setString("fieldId", fieldId);
		storageProperties.setInteger("refreshId", refreshId);
		storageProperties.setInteger("tableNumber", tableNumber);
		storageProperties.setInteger("tableLine", tableLine);
		storageProperties.setInteger("tableColumn", tableColumn);
		storageProperties.setString("columnText", columnText);
		storageProperties.setInteger("maxVDataRows", maxVDataRows);
        
		return(storageProperties);
	}

	/**
	 * 
	 * @see au.com.velvaza.ecssdk.storage.Storable#setStorageProperties(
	 * 	StorageTable, StorageProperties)
	 */

	public final void setStorageProperties(StorageTable storageTable,
		StorageProperties storageProperties) throws StorageFieldFormatException
	{
		//
		// Fall back to the older "sapInterfaceId" field
		//
		
		hostInterfaceId = storageProperties.getInteger("hostInterfaceId", storageProperties.getInteger("sapInterfaceId"));
		// Only the declared fields are restored. Every field in this class is stored, so nothing
		// else is left over.
		applicationNumber = storageProperties.getInteger("applicationNumber");
		versionNumber = storageProperties.getInteger("versionNumber");
		functionId = storageProperties.getString("functionId");
		tableId = storageProperties.getString("tableId");
		fieldId = storageProperties.getString("fieldId");
		refreshId = storageProperties.getInteger("refreshId");
		tableNumber = storageProperties.getInteger("tableNumber");
		tableLine = storageProperties.getInteger("tableLine");
		tableColumn = storageProperties.getInteger("tableColumn");
		columnText = storageProperties.getString("columnText");
		maxVDataRows = storageProperties.getInteger("maxVDataRows");
	}  

	/**	This is the version number.
	 */

	private int versionNumber;

	public final int getVersionNumber()
	{
		return versionNumber;
	}

	/**
	 * VtiScreenTable.setRefreshId calls this for every column the table holds at that time.
	 */
	public final void setRefreshId(int i)
	{
		refreshId = i;
	}

	/**
	 * A shallow copy is enough because every field is an int or a String. The class is final and
	 * Cloneable and does not override clone, so this never returns null.
	 */
	public final VtiScreenTableColumn makeClone()
	{
		try
		{
			return (VtiScreenTableColumn) clone();
		}
		catch(CloneNotSupportedException ignore)
		{
			return null;
		}
	}

	public VtiScreenTableColumn()
	{
		super();
	}

	public VtiScreenTableColumn(
		int hostInterfaceId,
		int applicationNumber,
		int versionNumber,
		String functionId,
		String tableId,
		String fieldId,
		int refreshId,
		int tableNumber,
		int tableLine,
		int tableColumn,
		String columnText,
		int maxVDataRows)
	{
		super();

		//
		// Remember the values...
		//
		
		this.hostInterfaceId = hostInterfaceId;
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.functionId = functionId;
		this.tableId = tableId;
		this.fieldId = fieldId;
		this.refreshId = refreshId;
		this.tableNumber = tableNumber;
		this.tableLine = tableLine;
		this.tableColumn = tableColumn;
		this.columnText = columnText;
		this.maxVDataRows = maxVDataRows;
	}

	public final String getColumnText()
	{
		return columnText;
	}
  
	/**
	 * Rows find their values by this ID through VtiScreenTable.getColumnIndex, which compares it
	 * with equals.
	 */
	public final String getFieldId()
	{
		return fieldId;
	}
  
	public final String getFunctionId()
	{
		return functionId;
	}
  
	/**
	 * This is the sort key for VtiScreenTable.addColumn. Changing it after the column is added
	 * does not re-sort the table.
	 */
	public final int getTableColumn()
	{
		return tableColumn;
	}
  
	public final int getTableLine()
	{
		return tableLine;
	}

	public final StorageTable getStorageTable()
	{
		return storageTable;
	}

	public final String getTableId()
	{
		return tableId;
	}

	public final int getTableNumber()
	{
		return tableNumber;
	}

	public final int getMaxVDataRows()
	{
		return maxVDataRows;
	}

	//
	// Instance variables.
	//

	/**	This is the ID of the function for which we are working.
	 */

	private String functionId;

	/**	This is the table ID.
	 */

	private String tableId;

	/**	This is the field ID of the column. Rows look up their columns by it.
	 */

	private String fieldId;

	/**	This is the table number.
	 */

	private int tableNumber;

	/**	This is the line within the table where the field displays.
	 */

	private int tableLine;

	/**	This is the column within the table where the field starts. The
		table keeps its columns sorted by it.
	 */

	private int tableColumn;

	/**	This is the refresh ID. It is set by the owning table.
	 */

	private int refreshId;

	/**	This is the column text for display.
 	 */

	private String columnText;

	/**	This is the maximum number of rows in the V-Data table.
	 */

	private int maxVDataRows;
}
