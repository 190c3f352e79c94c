package au.com.velvaza.ecssdk.skydb;

/**
 *	Represents a column to be used as part of a sort operation with a
 *	SQL-like SELECT query.
 *	
 *	The sort operation supports multiple levels of sorting.  For the
 *	sort to work, these fields have to be provided in descending order
 *	of priority; this means the first SkyDbSortField will be the most significant
 *	sort, and sort fields following it will be used to further organize the
 *	data where the first column is the same (which in the case of an alpha-numeric
 *	query is "tied").
*/
public final class SkyDbSortField
{
    /**
     * columnIndex, columnType and decimals are set only by prepare(table). Before that they are 0,
     * so compare would read column 0 as text.
     */
    private int columnType;
	private int columnIndex;
	private int decimals;
	private String columnName;
	private boolean ascending;	
   
	public SkyDbSortField( String columnName, boolean ascending )
	{
		this.columnName = columnName;
		this.ascending = ascending;
	}

	//------------------------------------------------------------------------------------------------------
	// PREPARE
	//------------------------------------------------------------------------------------------------------
	final void prepare( SkyDbTable table ) throws SkyDbException
	{
		SkyDbColumn[] columns = table.getColumns();
		
		// Do a linear search to match the column name
		columnIndex = -1;
		
		// The search runs from the last column back, so with duplicate names the highest position
		// wins. Null slots are skipped.
		int i = columns.length;
		while(i-- > 0)
		{
			// Check for match; do not allow nulls to match
			if( columns[i] != null && columns[i].getName().equals(columnName) )
			{
				columnIndex = i;
				break;
			}
		}
		
		// If we didn't find it... that's some sad news.
		if(columnIndex < 0)
			throw new SkyDbException(3, "!ECSSDK_MSGFMT_SKYDB_COLUMN_NOT_FOUND", columnName, table.getName() );
			
		// Save the column's type and precision for later use.
		columnType = columns[columnIndex].getType();
		decimals = columns[columnIndex].getDecimals();
	}

	/**
	 *	Obtain the name of the column represented by this sort field.
	 */
	public final String getColumnName()
	{
		return columnName;
	}

	//------------------------------------------------------------------------------------------------------
	// SET COLUMN NAME
	//------------------------------------------------------------------------------------------------------
	public final void setColumnName( String value )
	{
		this.columnName = value;
	}

	//------------------------------------------------------------------------------------------------------
	// COMPARE
	//------------------------------------------------------------------------------------------------------
	final int compare(SkyDbRow row1, SkyDbRow row2)
	{
		// Type 2 compares numerically and every other type compares as text. Descending order only
		// inverts the sign of the result.
		switch(columnType)
		{
			// Numeric column
			case 2:
			{
				// If the accuracy is 0, then this is a true integer
				if(decimals == 0)
				{
					// We just compare integers normally.
					long value1 = row1.getLongValue(columnIndex);
					long value2 = row2.getLongValue(columnIndex);
					
					if(value1 > value2)
					{
						if(ascending)
							return 1;
						else
							return -1;
					}

					if(value1 < value2)
					{
					    if(ascending)
						    return -1;
					    else
					        return 1;
					}
					
					return 0;
				} 

				// Otherwise, this might be a floats, so use the double accurarcy
				// value, up to the accuracy of the float.
				else
				{
					// We just compare doubles normally; no need to reformat their values
					// (again )because we just want to provide comparative results.
					double value1 = row1.getDoubleValue(columnIndex);
					// A value that parses to NaN is neither greater nor less than anything, so it
					// compares as equal to every value.
					double value2 = row2.getDoubleValue(columnIndex);
					
					if(value1 > value2)
					{
						if(ascending)
							return 1;
						else
							return -1;
					}

					if (value1 < value2)
					{
					    if(ascending)
						    return -1;
					    else
					        return 1;
					}
					
					return 0;
				}
			}	
							
			//----------------------------------------------
			// ALPHA-NUMERIC
			//----------------------------------------------
			default:
			{
				String value1 = row1.getStringValue(columnIndex);
				String value2 = row2.getStringValue(columnIndex);;

				// Treat null values as empty strings.
				if(value1 == null)
					value1 = "";
				
				if(value2 == null)
					value2 = "";
										
				// compareTo orders by UTF-16 code unit and is case-sensitive, so "Z" sorts before
				// "a". Null sorts as empty, which comes first in ascending order.
				int result = value1.compareTo(value2);
				
				// Take the result.
				if(result > 0)
				{
				    if(ascending)
				        return 1;
					else
    				    return -1;
				}
				
				if(result < 0)
				{
				    if(ascending)
				        return -1;
					else
    				    return 1;
				}
				
				return 0;
			}
		}
	}
	
	/**
	 *	Obtain the flag which indicates either ascending (true) or 
	 *	descending (false) order.
	 * 
	 * @return boolean indicating ascending order
	 */
	public final boolean getAscendingFlag()
	{
		return ascending;
	}
	
	/**
	 *	Set the flag which indicates either ascending (true) or 
	 *	descending (false) order.
	 */
	public final void setAscendingFlag( boolean value )
	{
		this.ascending = value;
	}
	
} // SkyDbSortField
