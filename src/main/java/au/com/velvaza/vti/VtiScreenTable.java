package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 	This object represents a table within a <B>VTI</B> Screen. It can
 * 	be subclassed.
 *
 * 	@see VtiScreenTableColumn
 * 	@see VtiScreenTableRow
 */

public class VtiScreenTable implements Cloneable, Storable
{
	/**
	 * The field names here are the keys that getStorageProperties writes and setStorageProperties
	 * reads, so a field added or renamed here must change in all three places. The stored key
	 * "bgColorId" is held in backgroundColorId.
	 */
	protected static StorageTable storageTable_ = new StorageTable(
		"vti_stbl",
		"au.com.velvaza.vti.VtiScreenTable",
		new StorageField[] {
			new StorageField("hostInterfaceId", 4, 1, 1),
			new StorageField("applicationNumber", 3, 1, 2),
			new StorageField("versionNumber", 3, 1, 3),
			new StorageField("functionId", 15, 0, 4),
			new StorageField("tableId", 15, 0, 5),
			new StorageField("refreshId", 3, 1, 6),
			new StorageField("tableNumber", 2, 1),
			new StorageField("occurs", 2, 1),
			new StorageField("fkeyUp", 15, 0),
			new StorageField("fkeyDown", 15, 0),
			new StorageField("verticalScrollbar", 1, 0),
			new StorageField("horizontalScrollbar", 1, 0),
			new StorageField("startColumn", 3, 1),
			new StorageField("endColumn", 3, 1),
			new StorageField("startLine", 3, 1),
			new StorageField("endLine", 3, 1),
			new StorageField("tableLines", 2, 1),
			new StorageField("columnHeaders", 1, 0),
			new StorageField("outputOnly", 1, 0),
			new StorageField("wrapAround", 1, 0),
			new StorageField("noDisplay", 1, 0),
			new StorageField("bgColorId", 10, 0)});

	/**	This is the host interface ID.
	 */

	private int hostInterfaceId;

	public final String getBackgroundColorId()
	{
		return backgroundColorId;
	}
  
	/**	This is the application number.
	 */
    
	private int applicationNumber;

	public final int getApplicationNumber()
	{
		return applicationNumber;
	}

	public final int getHostInterfaceId()
	{
		return hostInterfaceId;
	}

	/**
	 * 
	 * @see au.com.velvaza.ecssdk.storage.Storable#getStorageProperties(StorageTable)
	 */

	public StorageProperties getStorageProperties(StorageTable storageTable)
	{
		// Sized to the number of fields in the given storage table. For storageTable_ that is 22,
		// one for each property set below.
		StorageProperties storageProperties = new StorageProperties(
			 storageTable.getFields().length);

		storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
		storageProperties.setInteger("applicationNumber", applicationNumber);
		storageProperties.setInteger("versionNumber", versionNumber);
		storageProperties.setString("functionId", functionId);
		storageProperties.setString("tableId", tableId);
		storageProperties.setInteger("refreshId", refreshId);
		storageProperties.setInteger("tableNumber", tableNumber);
		storageProperties.setInteger("occurs", occurs);
		storageProperties.setString("fkeyUp", fkeyUp);
		storageProperties.setString("fkeyDown", fkeyDown);
		storageProperties.setBoolean("verticalScrollbar", verticalScrollbar);
		storageProperties.setBoolean("horizontalScrollbar", horizontalScrollbar);
		storageProperties.setInteger("startColumn", startColumn);
		storageProperties.setInteger("endColumn", endColumn);
		storageProperties.setInteger("startLine", startLine);
		storageProperties.setInteger("endLine", endLine);
		storageProperties.setInteger("tableLines", tableLines);
		storageProperties.setBoolean("columnHeaders", columnHeaders);
		storageProperties.setBoolean("outputOnly", outputOnly);
		storageProperties.setBoolean("wrapAround", wrapAround);
		storageProperties.setBoolean("noDisplay", noDisplay);
		storageProperties.setString("bgColorId", backgroundColorId);
      
		return(storageProperties);
	}
    
	/**
	 * 
	 * @see au.com.velvaza.ecssdk.storage.Storable#setStorageProperties(
	 * 	StorageTable, StorageProperties)
	 */

	public void setStorageProperties(StorageTable storageTable,
		StorageProperties storageProperties) throws StorageFieldFormatException
	{
		//
		// Fall back to the older "sapInterfaceId" field
		//

		hostInterfaceId = storageProperties.getInteger("hostInterfaceId", storageProperties.getInteger("sapInterfaceId"));
		// Only the fields declared in storageTable_ are restored. Columns, rows, blankRow, topRow,
		// activeRow and newTopRow keep whatever they held before.
		applicationNumber = storageProperties.getInteger("applicationNumber");
		versionNumber = storageProperties.getInteger("versionNumber");
		functionId = storageProperties.getString("functionId");
		tableId = storageProperties.getString("tableId");
		refreshId = storageProperties.getInteger("refreshId");
		tableNumber = storageProperties.getInteger("tableNumber");
		occurs = storageProperties.getInteger("occurs");
		fkeyUp = storageProperties.getString("fkeyUp");
		fkeyDown = storageProperties.getString("fkeyDown");
		verticalScrollbar = storageProperties.getBoolean("verticalScrollbar");
		horizontalScrollbar = storageProperties.getBoolean("horizontalScrollbar");
		startColumn = storageProperties.getInteger("startColumn");
		endColumn = storageProperties.getInteger("endColumn");
		startLine = storageProperties.getInteger("startLine");
		endLine = storageProperties.getInteger("endLine");
		tableLines = storageProperties.getInteger("tableLines");
		columnHeaders = storageProperties.getBoolean("columnHeaders");
		outputOnly = storageProperties.getBoolean("outputOnly");
		wrapAround = storageProperties.getBoolean("wrapAround");
		noDisplay = storageProperties.getBoolean("noDisplay");
		backgroundColorId = storageProperties.getString("bgColorId");
	}
    
	/**	This is the version number.
	 */

	private int versionNumber;

	public final int getVersionNumber()
	{
		return versionNumber;
	}

	/**
	 * Copies the current values of every row in the table. The blank row is not in rows, so new
	 * rows made from it still start with null remembered values.
	 */
	public final void rememberValues()
	{
		Enumeration _enum;
		VtiScreenTableRow row;

		_enum = rows.elements();

		while(_enum.hasMoreElements())
		{
			row = (VtiScreenTableRow)_enum.nextElement();
			row.rememberValues();
		}
	}

	/**
	 * Makes a deep copy: columns, rows and the blank row are each cloned, so changing the clone's
	 * structure leaves this table alone. Returns null if clone() throws.
	 */
	public final VtiScreenTable makeClone()
	{
		VtiScreenTable clone;
		Enumeration _enum;
		VtiScreenTableRow row;
		int i;

		try
		{
			clone = (VtiScreenTable)this.clone();
		}
		catch(CloneNotSupportedException ignore)
		{
			clone = null;
		}
		if(clone != null)
		{
			// Each column is cloned so that a setRefreshId on the clone does not reach this
			// table's columns.
			clone.columns = new VtiScreenTableColumn[columns.length];

			for(i = columns.length; i-- > 0;)
			{
				clone.columns[i] = columns[i].makeClone();
			}

			// The capacity is at least 10, the default Vector capacity. A 3-row table gets 10 and
			// a 25-row table gets 25.
			clone.rows = new Vector(Math.max(10, rows.size()));
			_enum = rows.elements();

			while(_enum.hasMoreElements())
			{
				row = (VtiScreenTableRow)_enum.nextElement();
				clone.rows.addElement(row.makeClone());
			}

			// blankRow is null after addColumn or before the first getBlankRow. The clone then
			// builds its own blank row when one is first asked for.
			if(blankRow != null)
			{
				clone.blankRow = blankRow.makeClone();
			}
		}
		return(clone);
	}

	/**	This is the row number of the top line of the table.
	 */

	private int topRow = 1;

	public final int getTopRow()
	{
		return topRow;
	}

	public final void setTopRow(int i)
	{
		topRow = i;
	}

	/**	This is the row number (within the table) of the active data row.
	 */

	private int activeRow = 0;

	/**	This is the row number (within the table) that is to become the top
		row of the table.
	 */

	private int newTopRow = 0;

	public final int getNewTopRow()
	{
		return newTopRow;
	}

	public final void setNewTopRow(int i)
	{
		newTopRow = i;
	}

	/**	This is an array of the columns that make up this table entry, sorted
		by table column.
	 */

	private VtiScreenTableColumn[] columns = new VtiScreenTableColumn[0];

	/**
	 * Returns the internal array, not a copy. addColumn replaces the array instead of changing it,
	 * so a caller holding it will not see columns added later.
	 */
	public final VtiScreenTableColumn[] getColumns()
	{
		return columns;
	}

	public final int getOccurs()
	{
		return occurs;
	}

	public final int getTableLines()
	{
		return tableLines;
	}

	/**
	 * @param fieldId
	 * @return the index of the column with the given field ID, or -1
	 */
	public final int getColumnIndex(String fieldId)
	{
		int i;
       
		// This is a linear search in tableColumn order. If two columns share a field ID, the first
		// one wins. -1 means no match, and every row accessor treats -1 as out of range.
		for(i = 0; i < columns.length; i++)
		{
        	if(columns[i].getFieldId().equals(fieldId))
			{
           		return(i);
			}
		}
		return(-1);
	}

	public final String getFkeyDown()
	{
		return fkeyDown;
	}

	/**	This is the refresh Id for the table. Setting it also sets it on
		every column.
	 */
 
	private int refreshId;

	public final int getRefreshId()
	{
		return refreshId;
	}

	/**
	 * Only columns present now are updated. A column added later keeps its own refresh ID.
	 */
	public final void setRefreshId(int i)
	{
		int index;

		refreshId = i;
        
		for(index = columns.length; index-- > 0;)
		{
			columns[index].setRefreshId(i);
		}
	}

	/**
	 * Synchronized together with getBlankRow, so the template cannot be rebuilt between the clone
	 * and the append.
	 */
	public final synchronized VtiScreenTableRow appendNewRow()
	{
		return(appendRow(getNewRow()));
	}

	public final int getActiveRow()
	{
		return activeRow;
	}

	/**
	 * The new row is sized to the column count at the time the blank row was built. Rows made
	 * before a later addColumn keep their shorter arrays.
	 */
	public final VtiScreenTableRow getNewRow()
	{
		return getBlankRow().makeClone();
	}

	public final int getRowCount()
	{
		return rows.size();
	}

	public final void setActiveRow(int i)
	{
		activeRow = i;
	}

	public final boolean getWrapAroundFlag()
	{
		return wrapAround;
	}

	public VtiScreenTable()
	{
		super();
	}

	public VtiScreenTable(
		int hostInterfaceId,
		int applicationNumber,
		int versionNumber,
		String functionId,
		String tableId,
		int refreshId,
		int tableNumber,
		int occurs,
		String fkeyUp,
		String fkeyDown,
		boolean verticalScrollbar,
		boolean horizontalScrollbar,
		int startColumn,
		int endColumn,
		int startLine,
		int endLine,
		int tableLines,
		boolean columnHeaders,
		boolean outputOnly,
		boolean wrapAround,
		boolean noDisplay,
		String backgroundColorId)
	{
		super();

		//
		// Save the data...
		//

		this.hostInterfaceId = hostInterfaceId;
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.functionId = functionId;
		this.tableId = tableId;
		this.refreshId = refreshId;
		this.tableNumber = tableNumber;
		this.occurs = occurs;
		this.fkeyUp = fkeyUp;
		this.fkeyDown = fkeyDown;
		this.verticalScrollbar = verticalScrollbar;
		this.horizontalScrollbar = horizontalScrollbar;
		this.startColumn = startColumn;
		this.endColumn = endColumn;
		this.startLine = startLine;
		this.endLine = endLine;
		this.tableLines = tableLines;
		this.columnHeaders = columnHeaders;
		this.outputOnly = outputOnly;
		this.wrapAround = wrapAround;
		this.noDisplay = noDisplay;
		this.backgroundColorId = backgroundColorId;
	}

	/**
	 * This counts addColumn calls and matches columns.length unless a subclass changes
	 * columnCount_. Rows size their arrays by this value, not by columns.length.
	 */
	public final int getColumnCount()
	{
		return(columnCount_);
	}

	public final int getEndLine()
	{
		return endLine;
	}

	public final boolean getOutputOnlyFlag()
	{
		return outputOnly;
	}

	public final boolean getVerticalScrollbarFlag()
	{
		return verticalScrollbar;
	}

	public final boolean getHorizontalScrollbarFlag()
	{
		return horizontalScrollbar;
	}

	public final boolean getColumnHeadersFlag()
	{
		return columnHeaders;
	}

	public final int getEndColumn()
	{
		return endColumn;
	}

	public final String getFunctionId()
	{
		return functionId;
	}

	public StorageTable getStorageTable()
	{
		return storageTable_;
	}

	/**
	 * The column goes after the last column whose tableColumn is lower, so an equal tableColumn
	 * puts the new column first. Example: existing 2, 5, 9 and adding 5 gives index 1, which
	 * yields 2, new 5, 5, 9. An empty table gives index 0.
	 */
	public final synchronized void addColumn(VtiScreenTableColumn column)
	{
		VtiScreenTableColumn[] newColumns;
		int i,
			index,
			next;

		//
		// Insert the column into the columns array, after the last
		// column whose table column is lower than the new one.
		//

		for(index = 0, i = columns.length; i-- > 0;)
		{
			if(columns[i].getTableColumn() < column.getTableColumn())
			{
				index = i + 1;
				break;
			}
		}
		// Copies the old columns around the insertion point, so each existing column keeps its
		// relative order.
		newColumns = new VtiScreenTableColumn[columns.length + 1];

		for(i = 0, next = 0; i < newColumns.length; i++)
		{
			if(i == index)
			{
				newColumns[i] = column;
			}
			else
			{
				newColumns[i] = columns[next];
				next++;
			}
		}
		columns = newColumns;

		//
		// Increment the column count... and make sure we
		// create a new blank row.
		//

		columnCount_++;
		// Dropping the template makes the next getBlankRow size rows to the new count. Rows
		// already in the table are not resized.
		blankRow = null;
	}

	/**	This is the column number where the table starts.
	 */

	private int startColumn;

	public final int getStartColumn()
	{
		return startColumn;
	}

	public final String getFkeyUp()
	{
		return fkeyUp;
	}

	public final String getTableId()
	{
		return tableId;
	}

	public final int getStartLine()
	{
		return startLine;
	}

	/**
	 * Removes only the rows. The columns and the blank row stay.
	 */
	public final synchronized void clear()
	{
		rows.removeAllElements();
	}

	/**	This is the row to use if we need to get a new row (i.e. we are adding a
		row to the table).
	 */

	private VtiScreenTableRow blankRow;
      
	/**
	 * The row is stored as given, not cloned, and its array sizes are not checked against the
	 * column count.
	 */
	public final synchronized VtiScreenTableRow appendRow(VtiScreenTableRow row)
	{
		rows.addElement(row);
		return(row);
	}

	/**
	 * Unlike getRow and deleteRowAt, this does not ignore a bad index. Vector throws
	 * ArrayIndexOutOfBoundsException unless 0 <= index <= size.
	 */
	public final synchronized void insertRowAt(VtiScreenTableRow row, int index)
	{
		rows.insertElementAt(row, index);
	}

	/**
	 * Returns null for any index outside 0 to size - 1.
	 */
	public final synchronized VtiScreenTableRow getRow(int index)
	{
		if((index >= 0) && (index < rows.size()))
		{
			return((VtiScreenTableRow)(rows.elementAt(index)));
		}
		else
		{
			return(null);
		}
	}

	public final boolean getNoDisplayFlag()
	{
		return noDisplay;
	}

	/**
	 * The enumeration reads the live vector without the table's lock, so rows added or removed
	 * while it is in use change what it returns.
	 */
	public final Enumeration getRows()
	{
		return rows.elements();   
	}

	/**	This is the number of columns in the table.
	 */

	protected int columnCount_ = 0;

	/**	This is a vector of <B>VtiScreenTableRow</B> objects which
		represent the rows in the table.
	 */

	private Vector rows = new Vector();

	/**	This is a flag indicating a column header row is present in this
		table.
	 */

	private boolean columnHeaders;

	/**	This is a flag indicating whether a vertical scrollbar is required
		on this table.
	 */

	private boolean verticalScrollbar;

	/**	This is a flag indicating whether a horizontal scrollbar is required
		on this table.
	 */

	private boolean horizontalScrollbar;
    
	/**	This is a flag indicating whether the table is output only.
	 */

	private boolean outputOnly;
    
	/**	This is the number of lines within the table.
	 */

	private int tableLines;

	/**	This is the first line in the table region.
	 */

	private int startLine;

	/**	This is the last line in the table region.
	 */

	private int endLine;

	/**	This is the last column in the table region.
	 */

	private int endColumn;

	/**	This is the string displayed on the "scroll up" and "scroll down" keys
		if a scrollbar is used.
	 */

	private String fkeyUp,
		fkeyDown;

	/**	This is a flag that indicates if the table wraps around when paging.
	 */

	private boolean wrapAround;

	/**	This flag specifies whether the table is displayed or not.
	 */

	private boolean noDisplay;

	/**	This is the ID of the function for which we are working.
	 */

	private String functionId;

	/**	This is the table ID.
	 */

	private String tableId;

	/**	This is the table number.
	 */

	private int tableNumber;

	/**	This is the number of occurrences of the table.
	 */

	private int occurs;

	public final int getTableNumber()
	{
		return tableNumber;
	}

	/**	This is the background color ID of the table.
	 */

	private String backgroundColorId;

	/**
	 * Removes only the first matching row. A row not in the table is ignored.
	 */
	public final synchronized void deleteRow(VtiScreenTableRow row)
	{
		int index;

		//
		// Only do this if the row exists on the list...
		//

		index = rows.indexOf(row);

		if(index >= 0)
		{
			rows.removeElementAt(index);
		}
	}

	public final synchronized void deleteRowAt(int index)
	{
		//
		// Only do this if the row exists on the list...
		//

		if((index >= 0) && (index < rows.size()))
		{
			rows.removeElementAt(index);
		}
	}

	/**
	 * This is the shared template for getNewRow and is never in rows unless a caller appends it. A
	 * value set on it shows up in every row made from it afterwards.
	 */
	public final synchronized VtiScreenTableRow getBlankRow()
	{
		if(blankRow == null)
		{
			blankRow = new VtiScreenTableRow(this);
		}
		return(blankRow);
	}
}
