package au.com.velvaza.ecssdk.skydb;

/**
 *	A simple class used to represent which columns are to be updated, including
 *	their name and the new value they are to assume.  This does not know anything
 *	about an existing data row, but the value provided will be reformatted
 *	according to the column parameters before the update is performed. 
*/
//------------------------------------------------------------------------------
public final class SkyDbUpdateValue
{
	private String value;
	private String columnName;
	/**
	 * Set by prepare. It holds 0 before prepare runs and -1 after a failed prepare.
	 */
	private int columnIndex;

	
	//-------------------------------------------------------------------
	// GET VALUE
	//-------------------------------------------------------------------
	public final String getValue()
	{
		return this.value;
	}
	
	//-------------------------------------------------------------------
	// SET VALUE
	//-------------------------------------------------------------------
	public final void setValue(String value)
	{
		this.value = value;
	}
	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//------------------------------------------------------------------------------------------------------
	public SkyDbUpdateValue(String columnName, String value)
	{
		this.columnName = columnName;
		this.value = value;
	}
	
	
	//------------------------------------------------------------------------------------------------------
	// PREPARE
	//------------------------------------------------------------------------------------------------------
	final void prepare(SkyDbTable table)
		throws SkyDbException
	{
		// Locate the column name in the table, and make sure
		// the value we're given will conform to the column
		// specifications.
		SkyDbColumn[] columns = table.getColumns();
		
		// Find by linear search
		columnIndex = -1;
		
		// The search runs from the last column back, so with duplicate names the highest position
		// wins.
		int i = columns.length;
		while(i-- > 0)
		{
			if( columns[i].getName().equals(columnName) )
			{
				columnIndex = i;
				break;
			}
		}
		
		// If we didn't find it... that's some sad news.
		if(columnIndex < 0)
		{
			throw new SkyDbException(3, "!ECSSDK_MSGFMT_SKYDB_COLUMN_NOT_FOUND", columnName, table.getName() );
		}
			
		// Reformat the value provided.  This will ensure that
		// not only the number is formatted but the precision
		// or length is correct for the column.
		value = columns[columnIndex].format(value);
		
		// The stored value is replaced by its formatted form, so getValue returns the formatted
		// text afterwards and calling prepare again formats it a second time. Interning happens
		// only when the environment flag is set.
		if(SkyDbEnvironment.getInternalizeStringsFlag())
			value = value.intern();
	}
	
	
	//------------------------------------------------------------------------------------------------------
	// GET COLUMN NAME
	//------------------------------------------------------------------------------------------------------
	public final String getColumnName()
	{
		return this.columnName;
	}
	
	//------------------------------------------------------------------------------------------------------
	// SET COLUMN NAME
	//------------------------------------------------------------------------------------------------------
	public final void setColumnName(String value)
	{
		this.columnName = value;
	}
	
	//------------------------------------------------------------------------------------------------------
	//  GET COLUMN INDEX
	//------------------------------------------------------------------------------------------------------
	final int getColumnIndex()
	{
		return columnIndex;
	}
	
	
} // SkyDbUpdateValue
