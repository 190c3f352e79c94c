package au.com.velvaza.ecssdk.skydb;

/**
 * Inside of a database, you will probably want to define tables.  The most
 * basic requirement of a table is its columns, which make up the schema
 * of the table.  Column definition (@see SkyDbColumn) represents a single
 * column in the table.
 * 
 * When retrieving data, columns are provided in the order in which they were
 * defined.
 * 
 * Rows are represented by SkyDbRows; they consist of just the column values
 * strung together and that is it.
*/
public final class SkyDbTable implements Cloneable 
{
	private int objectId;
	private String name;
	
	/**
	 * Adding or dropping columns or indices builds a new array and swaps it in under the matching
	 * lock, so arrays handed out earlier keep their old content. addColumn(column, index) and
	 * modifyColumn are the exceptions: they write into the existing array when it is long enough.
	 */
	private SkyDbColumn[] columns = new SkyDbColumn[0];
	private SkyDbLock lock;

	/**
	 * Separate locks let column and index changes proceed without blocking each other. The getters
	 * that return the arrays do not take them.
	 */
	private Object columnLock = new Object();
	private Object indexLock = new Object();
	private SkyDbIndex[] indices = new SkyDbIndex[0];
	
	/*
	 * The lock is created with the table.
	 */
	//-----------------------------------------------------------------------
	// GET LOCK
	//-----------------------------------------------------------------------
	final SkyDbLock getLock() 
	{ 
		return lock; 
	}

	//-----------------------------------------------------------------------
	// GET COLUMN AT
	//-----------------------------------------------------------------------
	public final SkyDbColumn getColumnAt(int index) 
	{ 
		return columns[index]; 
	}
	
	//-----------------------------------------------------------------------
	// GET INDEX COUNT
	//-----------------------------------------------------------------------
	public final int getIndexCount() 
	{ 
		return indices.length; 
	}

	//-----------------------------------------------------------------------
	// CONSTRUCTOR
	//-----------------------------------------------------------------------
	/**
	 * Define a new, empty table.  Columns are added afterwards
	 * (@link SkyDbColumn).
	 * 
	 * @param name the table name
	 */
	public SkyDbTable(String name) 
	{ 
		// -1 marks a table without an object id. The public addColumn is allowed only while
		// objectId is 0 or less.
		this(-1, name); 
	}
	
	SkyDbTable(int objectId, String name) 
	{ 
		this.objectId = objectId;
		this.name = name;
		this.lock = new SkyDbLock("!ECSSDK_LOCK_NAME_TABLE", name);
	}
	
	//---------------------------------------------------------------------------------------------
	// GET COLUMN COUNT
	//---------------------------------------------------------------------------------------------
	public final int getColumnCount() 
	{ 
		return columns.length; 
	}

	//-----------------------------------------------------------------------
	// DROP INDEX
	//-----------------------------------------------------------------------
	final void dropIndex(String names)
	{
		synchronized(indexLock)
		{
			// Only the match nearest the end is removed; an unknown name leaves the indices
			// unchanged.
			int count = indices.length;
			
			while(count-- > 0)
			{
				// Name match?
				if(indices[count].getName().equals(names))
				{
					SkyDbIndex[] newIndices = new SkyDbIndex[indices.length - 1];
					int position = 0;
					
					for(int i = 0; i < indices.length; i++)
						if(i != count)
							newIndices[position++] = indices[i];
							
					indices = newIndices;
					return;
				}
			}
			
		}
	}

	//---------------------------------------------------------------------------------------------
	// MODIFY COLUMN 
	//---------------------------------------------------------------------------------------------
	final void modifyColumn(SkyDbColumn newColumn) 
	{ 
		// Modify with sync
		String name = newColumn.getName();
		
		synchronized(columnLock)
		{
			// Replaces in place the last column with the same name; an unknown name is ignored.
			// Arrays already returned by getColumns see the change.
			int count = columns.length;
			
			while(count-- > 0)
			{
				if(columns[count].getName().equals(name))
				{
					columns[count] = newColumn;
					return;
				}
			}
		}
	}
	
	//-----------------------------------------------------------------------
	// ADD COLUMN
	//-----------------------------------------------------------------------
	final void addColumn(SkyDbColumn column, int index) 
	{ 
		// Add with synchronization so we don't get any WTFs.
		synchronized(columnLock)
		{
			// Grows the array to index + 1 when needed and overwrites any column already at index.
			// With 3 columns and index 5 the array becomes 6 long with slots 3 and 4 null. Those
			// slots must be filled before any lookup by name, which calls getName on every slot.
			if (columns.length <= index)
			{
				SkyDbColumn[] tempColumns = new SkyDbColumn[index + 1];
				
				System.arraycopy(columns, 0, tempColumns, 0, columns.length);
				
				columns = tempColumns;
			}

			columns[index] = column;
		} 
	}
	
	//-----------------------------------------------------------------------
	// ADD COLUMN
	//-----------------------------------------------------------------------
	public final void addColumn(SkyDbColumn column) throws SkyDbException
	{
		// Tables which already have an object id cannot be altered this way
		if(objectId > 0)
			throw new SkyDbException(18, "!ECSSDK_MSGFMT_SKYDB_OPERATION_NOT_PERMITTED");
		
		synchronized(columnLock)
		{
			// Always appends, without checking for duplicate names. Name lookups search from the
			// end, so a later duplicate shadows an earlier one. Existing rows are not touched;
			// SkyDbRow.formatValues brings a row to the new column count.
			int currentLength = columns.length;
			
			// The first thing we really have to do is to increase the length
			// of the row length.  This will allow creating rows with more 
			// columns
			SkyDbColumn[] expandedColumns = new SkyDbColumn[currentLength + 1];
			
			System.arraycopy(columns, 0, expandedColumns, 0, currentLength);
			
			// Append column to expanded array
			expandedColumns[currentLength] = column;
			
			// Swap new columns array for old
			columns = expandedColumns;
	
		} // synchronized
	}
	
	//-----------------------------------------------------------------------
	// GET INDEX
	//-----------------------------------------------------------------------
	public final SkyDbIndex getIndex(String name) 
	{
		synchronized(indexLock)
		{
			// The last match wins; returns null if no index has that name.
			int count = indices.length;
			
			while(count-- > 0)
			{
				if(indices[count].getName().equals(name))
					return indices[count];
			}
			
			return null;
		}
		
	}
	
	//-----------------------------------------------------------------------
	// GET OBJECT ID
	//-----------------------------------------------------------------------
	final int getObjectId() 
	{ 
		return objectId; 
	}
	
	//-----------------------------------------------------------------------
	// SET OBJECT ID
	//-----------------------------------------------------------------------
	final void setObjectId( int objectId ) 
	{ 
		this.objectId = objectId; 
	}

	//-----------------------------------------------------------------------
	// GET INDICES
	//-----------------------------------------------------------------------
	public final SkyDbIndex[] getIndices() 
	{ 
		// Returns the live array, not a copy. addIndex and dropIndex replace the array, so a
		// caller's reference does not see later changes.
		return indices; 
	}

	//-----------------------------------------------------------------------
	// DROP COLUMN
	//-----------------------------------------------------------------------
	final void dropColumn(String column) 
	{ 
		synchronized(columnLock)
		{
			int count = columns.length;
			
			while(count-- > 0)
			{
				// Only the definition changes. Existing rows keep their values by position, so
				// values after the dropped column now sit one position off from their column
				// definitions.
				if(columns[count].getName().equals(column))
				{
					// Remove this column...
					SkyDbColumn[] newColumns = new SkyDbColumn[columns.length - 1];
					int position = 0;
					
					for(int i = 0; i < columns.length; i++)
						if(i != count)
							newColumns[position++] = columns[i];
							
					columns = newColumns;
					return;
				}
			}
			
		}
	}
	
	//-----------------------------------------------------------------------
	// GET NAME
	//-----------------------------------------------------------------------
	public final String getName() 
	{ 
		return name; 
	}

	//-----------------------------------------------------------------------
	// GET COLUMNS
	//-----------------------------------------------------------------------
	public final SkyDbColumn[] getColumns() 
	{ 
		return columns; 
	}


	//-----------------------------------------------------------------------
	// GET INDEX AT
	//-----------------------------------------------------------------------
	public final SkyDbIndex getIndexAt(int index) 
	{ 
		return indices[index]; 
	}

	/**
	 * Make a copy of this table.  By default, this only makes a shallow copy.
	 * If a deep copy is requested, the column and index arrays are copied,
	 * the indices themselves are copied, and new lock objects are created;
	 * the column definitions are shared.
	 * 
	 * @param deepCopy A boolean indicating whether to obtain a deeper copy of the data.
	 * @return SkyDbTable A copy of the table.
	 */	
	final SkyDbTable makeCopy(boolean deepCopy)
	{
		SkyDbTable copy;
		
		// First, make a shallow clone...
		try
		{
			copy = (SkyDbTable) this.clone();
		}
		catch(CloneNotSupportedException exception)
		{
			// Should never happen, so don't bother with the 
			// recovery logic.
			copy = null;
		}
		
		// A shallow copy shares arrays and locks with this table. A deep copy gets its own arrays
		// and its own column and index lock objects, but the column definitions and the SkyDbLock
		// from getLock stay shared.
		if(deepCopy)
		{
			copy.columnLock = new Object();
			copy.indexLock = new Object();
			
			copy.columns = new SkyDbColumn[this.columns.length];
			System.arraycopy(columns, 0, copy.columns, 0, columns.length);

			// Make deep copies of the indices...
			copy.indices = new SkyDbIndex[this.indices.length];
			
			int count = indices.length;
			while(count-- > 0)
				copy.indices[count] = indices[count].makeCopy(true);
		}
		
		return copy;
	}
	
	//-----------------------------------------------------------------------
	// ADD INDEX
	//-----------------------------------------------------------------------
	final void addIndex(SkyDbIndex index) 
	{ 
		// There is no duplicate-name check, and getIndex and dropIndex act on the later of two
		// indices with the same name.
		synchronized(indexLock)
		{
			int originalLength = indices.length;
			
			// First, we have to expand the indices array to include
			// the one we are adding.
			SkyDbIndex[] expandedIndices = new SkyDbIndex[originalLength + 1];
			System.arraycopy(indices, 0, expandedIndices, 0, originalLength);
			
			// Now, add the index itself at the end of the array.
			expandedIndices[originalLength] = index;
			indices = expandedIndices;
		}
	}

	/**
	 * Obtain the position of a column in the definition by providing
	 * its name.  The name is matched exactly.  If no columns match,
	 * it returns -1.
	 * 
	 * @param columnName The name of the column to locate.
	 * 
	 * @return int position of the column, or -1 if column is not found
	 */
	public final int getColumnIndex(String columnName)
	{
		synchronized(columnLock)
		{
			// Searching from the end means that with duplicate names the highest position is
			// returned.
			int count = columns.length;
			
			while(count-- > 0)
				if(columns[count].getName().equals(columnName))
					return count;
		
			// Not found...
			return -1;
		}
		
	} // getColumnIndex
	
	/**
	 * Obtain a column from the definition by providing its name.
	 * The name is matched exactly.  If no columns match, it
	 * returns null.
	 * 
	 * @param columnName The name of the column to locate.
	 * 
	 * @return SkyDbColumn or null if column is not found
	 */
	public final SkyDbColumn getColumn(String columnName)
	{
		synchronized(columnLock)
		{
			int count = columns.length;
			
			while(count-- > 0)
				if(columns[count].getName().equals(columnName))
					return columns[count];
		
			// Not found...
			return null;
		}
		
	} // getColumn
	
	
} // SkyDbTable
