package au.com.velvaza.ecssdk.skydb;

/**
 *  Represents an individual row of a table in a database.  Note that for
 *  performance reasons, a row is a linear collection of strings, thus
 *  making it a simple array of values; the number of values must match the
 *  number of columns defined by the table.  The association of any given 
 *  value to its column is based purely on the position of the value in the 
 *  row, which corresponds to the position of the column within the table's
 *  schema, which is the list of columns.
*/
//------------------------------------------------------------------------------
public final class SkyDbRow extends SkyDbItem implements Cloneable
{
	/**
	 * Only the first valueCount slots are row data. The array may be longer, with unused slots
	 * left null as spare capacity for addValue and setValue.
	 */
	private String[] values;
	private int valueCount;


	//-----------------------------------------------------------------------
	// ADD A LONG VALUE
	//-----------------------------------------------------------------------
	final void addLongValue(long value) 
	{ 
		addValue(SkyDbUtilities.longToString(value)); 
	}
	
	//---------------------------------------------------------------------------------------------
	// GET VALUE
	//---------------------------------------------------------------------------------------------
	public final String getValue(int index) 
	{ 
		return getStringValue(index); 
	}
	
	//---------------------------------------------------------------------------------------------
	// SET VALUE
	//---------------------------------------------------------------------------------------------
	public final void setValue(int index, String value) 
	{ 
		// Writing at or past valueCount lengthens the row to index + 1 and leaves the skipped
		// slots null. For example, valueCount 3 and setValue(7, v) gives valueCount 8 with slots 3
		// to 6 null.
		if(index >= valueCount)
		{
			// Do we have to extend the array?
			if(index >= values.length)
			{
				// Capacity doubles but never falls below index + 1: length 10 with index 12 gives
				// 20, and with index 25 gives 26. The max also covers a zero-length array, where
				// doubling alone stays 0.
				String[] newValues = new String[Math.max(index + 1, values.length * 2)];
				System.arraycopy(values, 0, newValues, 0, valueCount);
				
				values = newValues;
			}
			
			// Adding a value at a "high" index; the in-between values are
			// left as null.  Note that we had to make sure the values[]
			// array was long enough first, since we can easily trigger an
			// exception there.
			valueCount = index + 1;
				
		} // if add at high index 
		
		// Set value at designated position.
		values[index] = value;
		
		// Reset the value used to cache the row size, since the content
		// of the row has changed.  Note we make a tradeoff here in favor
		// of getting the benefit of caching the size of the row simply
		// because it's easier and cheaper to continuously reset it, as
		// opposed to intelligently evaluating whether to keep it, which
		// actually requires a lot of processing, making continuously 
		// recalculating it a much better choice
		cachedSize = -1;
		
	} // setValue
		
	//------------------------------------------------------------------------------
	//  TO STRING
	//------------------------------------------------------------------------------
	public final String toString() 
	{
		StringBuffer buffer = new StringBuffer();
		
		// Null and empty values both print as nothing between the pipes, so {"a", null, ""} prints
		// "a||" and the two cannot be told apart.
		for(int i = 0; i < valueCount; i++) 
		{
			if(i > 0)
				buffer.append('|');
				
			// Only append non-null values...
			if(values[i] != null && values[i].length() > 0)
				buffer.append(values[i]);    
		}
		
		return buffer.toString();
	}
	
	public SkyDbRow() { this(10); }
	public SkyDbRow(int count) 
	{ 
		values = new String[count]; 
		valueCount = 0;
	}
	
	public SkyDbRow(String[] values) 
	{
		// The caller's array is kept, not copied, so later writes through either reference are
		// shared.
		this.values = values;
		this.valueCount = values.length;
	}
	
	/**
	 * Reformat all values in this row, according to the column
	 * definition provided as a parameter.  This will ensure 
	 * that all values are properly formatted according to
	 * their data type.
	 * 
	 * Values currently stored may have the wrong format.
	 * Therefore, it may be useful to "re-derive" the row based
	 * on the columns accurately, for instance if a new column
	 * is added and values need to be inserted in its column.
	 * This attempts to "initialize" a row based on column
	 * metadata; regardless of the row count currently in the
	 * row, any columns in the table that are "bigger" will
	 * result in the values backfilling those columns and values
	 * present for columns that aren't currently in the table
	 * will be truncated.
	 * 
	 * @param table The current table
	 * @throws SkyDbException
	 */
	public final void formatValues(SkyDbTable table)
		throws SkyDbException
	{
		// Reformat each value, based on its column type.
		SkyDbColumn[] columns = table.getColumns();
		// The row is resized to exactly the column count. Leading values are kept, values past the
		// last column are dropped, and new slots start null. With 3 values and 5 columns, slots 3
		// and 4 start null.
		int count = columns.length;
		
		// See if the size of this array is the right size...
		if(valueCount != columns.length)
		{
			// It isn't, so we need to size values[] up (or down, I guess...)
			// to the correct size...
			String[] newValues = new String[count];
			System.arraycopy(values, 0, newValues, 0, Math.min(values.length, count));
			
			// Switcheroo...
			values = newValues;
			valueCount = count;
		}
		
		// Every slot, including newly added ones, passes through its column's format, so
		// afterwards the row holds only formatted values.
		while(count-- > 0)
		{
			// Reformat value based on column definition
			values[count] = columns[count].format(values[count]);
		}
		
		// Reset cached value since we have reformatted values
		cachedSize = -1;
		
	} // formatValues
	
	/**
	 * Obtain the values which comprise this row, as a string array.
	 * The number of columns in the table will correspond to the 
	 * number of values returned by this method.
	 * 
	 * The values array should never be modified by SkyDB, and should
	 * be treated as being read only.  Furthermore, its length should
	 * always match the number of columns in the containing table.  
	 * It is important to note that values may or may not be in a
	 * "correct" format for their column definition; application logic 
	 * should either obtain a table and call formatValues, or call the 
	 * format method of each column prior to adding values to the row.
	 *  
	 * @return String[] an array of string values.
	 */
	public final String[] getValues()
	{
		// This is the backing array itself, not a copy. After growth through addValue or setValue
		// its length can exceed getValueCount, and writes through it do not reset cachedSize.
		return values;
	}
		
	/**
	 * Internalize alows cahced data rows to use the internalized value
	 * instead of the replicated values from the disk cache.  This reduces
	 * memory consumption by the row.
	 **/	
	public final void internalize()
	{
		// Every slot below valueCount must be non-null, since intern is called on each one.
		// cachedSize is left as is because the text of each value does not change.
		int i = valueCount;
		
		while(i-- > 0)
		{
			values[i] = values[i].intern();
		}
	}

	//---------------------------------------------------------------------------------------------
	// GET DOUBLE VALUE
	//---------------------------------------------------------------------------------------------
	public final double getDoubleValue(int index) 
	{ 
		// A null or unparsable value reads as 0, so a stored zero and a missing value look the
		// same. Surrounding whitespace is trimmed first, so " 3.5 " reads as 3.5.
		if(values[index] == null)
            return 0.0D;
            
        try
        {
			return SkyDbUtilities.stringToDouble(values[index].trim()); 
        }
        catch(NumberFormatException nfe)
        {
            return 0.0D;
        }
	}
	
	//---------------------------------------------------------------------------------------------
	// ADD VALUE
	//---------------------------------------------------------------------------------------------
	final void addValue(String value) 
	{ 
		if(valueCount >= values.length)
		{
			// Same growth rule as setValue; valueCount + 1 keeps a zero-length array from staying
			// empty.
			String[] newValues = new String[Math.max(valueCount + 1, values.length * 2)];
			System.arraycopy(values, 0, newValues, 0, valueCount);
			
			values = newValues;
		}
		
		values[valueCount] = value;
		valueCount++;
		
		// Reset the value used to cache the row size, since the content
		// of the row has changed.  Note we make a tradeoff here in favor
		// of getting the benefit of caching the size of the row simply
		// because it's easier and cheaper to continuously reset it, as
		// opposed to intelligently evaluating whether to keep it, which
		// actually requires a lot of processing, making continuously 
		// recalculating it a much better choice
		cachedSize = -1;
	}
	
	//---------------------------------------------------------------------------------------------
	// GET FLOAT VALUE
	//---------------------------------------------------------------------------------------------
	public final float getFloatValue(int index) 
	{ 
		if(values[index] == null)
            return 0.0F;
            
        try
        {
			return SkyDbUtilities.stringToFloat(values[index].trim()); 
        }
        catch(NumberFormatException nfe)
        {
            return 0.0F;
        }
	}

	//---------------------------------------------------------------------------------------------
	// GET INT VALUE
	//---------------------------------------------------------------------------------------------
	public final int getIntValue(int index) 
	{ 
		if(values[index] == null)
            return 0;
            
        try
        {
			// A value outside int range, such as "3000000000", fails to parse and reads as 0.
			return SkyDbUtilities.stringToInteger(values[index].trim()); 
        }
        catch(NumberFormatException nfe)
        {
            return 0;
        }
	}

	//---------------------------------------------------------------------------------------------
	// GET LONG VALUE
	//---------------------------------------------------------------------------------------------
	public final long getLongValue(int index) 
	{ 
		if(values[index] == null)
            return 0;
            
        try
        {
			// Decimal text such as "1.5" does not parse as a long and reads as 0.
			return SkyDbUtilities.stringToLong(values[index].trim()); 
        }
        catch(NumberFormatException nfe)
        {
            return 0;
        }		
	}

	//---------------------------------------------------------------------------------------------
	// GET STRING VALUE
	//-----------------------------------------------------------------------
	public final String getStringValue(int index) 
	{ 
		return values[index]; 
	}

	//---------------------------------------------------------------------------------------------
	// SET INT VALUE
	//-----------------------------------------------------------------------
	public final void setIntValue(int index, int value)
	{ 
		setValue(index, SkyDbUtilities.integerToString(value)); 
	}

	//-----------------------------------------------------------------------
	// SET LONG VALUE
	//-----------------------------------------------------------------------
	public final void setLongValue(int index, long value)
	{ 
		setValue(index, SkyDbUtilities.longToString(value)); 
	}

	//-----------------------------------------------------------------------
	// SET STRING VALUE
	//-----------------------------------------------------------------------
	public final void setStringValue(int index, String value)
	{ 
		setValue(index, value); 
	}
	
	//-----------------------------------------------------------------------
	// TO BYTE ARRAY
	//-----------------------------------------------------------------------
	final byte[] toByteArray() 
	{	
		// Stick all the string values into a big byte array
		
		// First, encode all of the strings
		byte[][] encodedStrings = new byte[this.valueCount][];
		// Each encoded value is followed by '|', with '\n' after the last one. The buffer holds
		// the encoded lengths plus one delimiter per value, so values encoding to 3 and 2 bytes
		// give 3 + 2 + 2 = 7 bytes. A row with no values yields an empty array with no newline.
		int totalLength = 0;
		
		int i = this.valueCount;
		while(i-- > 0)
		{
			// Encode each string
			encodedStrings[i] = SkyDbEncoding.encodeData(values[i]);
			totalLength += encodedStrings[i].length;
		}
		
		// Now we know their lengths, make the byte array we're going to
		// use.
		byte[] buffer = new byte[totalLength + this.valueCount];
		int position = 0;
		
		for(i=0; i < this.valueCount; i++)
		{
			// Append the string data to the byte array
			System.arraycopy(encodedStrings[i], 0, buffer, position, encodedStrings[i].length);
			position += encodedStrings[i].length;
			
			// Add a delimiter, either a | or a newline if we're on the
			// last thing.
			buffer[position++] = (i == this.valueCount - 1 ? (byte) '\n' : (byte) '|');
			
		}
		
		return buffer;
	}
	
	/**
	 * Obtain the size of the row (in bytes).  This is a relatively inevitable
	 * and common task in SkyDB.  However, since constructing the byte array
	 * can be relatively expensive when it comes to memory consumption and 
	 * execution time, this method uses cachedSize to determine whether to
	 * regenerate the size or rely on the cached value.
	 * 
	 * @return int representing the byte size of the row
	 */
	final int getSizeInBytes()
	{
		// If the cached value hasn't been initialized, do it.  
		if(cachedSize < 0)
			cachedSize = toByteArray().length;
			
		// cachedSize holds the length from the last toByteArray call. Each mutating method sets it
		// to -1 so that the next call rebuilds it.
		return cachedSize;
	}
	
	/**
	 * Internal value used to track the size in bytes of the row.  Using this
	 * will eliminate the need (in certain locations, anyway) to actually
	 * construct the row's byte array when an approximate size in bytes is 
	 * needed, which usually is for capacity computations.
	 */
	private int cachedSize = -1;
	
	//-----------------------------------------------------------------------
	// ADD INT VALUE
	//-----------------------------------------------------------------------
	final void addIntValue(int value) 
	{ 
		addValue(SkyDbUtilities.integerToString(value)); 
	}

	//-----------------------------------------------------------------------
	// ADD STRING VALUE
	//-----------------------------------------------------------------------
	final void addStringValue(String value) 
	{ 
		addValue(value); 
	}

	//-----------------------------------------------------------------------
	// DELETE VALUE
	//-----------------------------------------------------------------------
	public final void deleteValue(int valueIndex)
	{
		// Number of values that come after the one to be removed.
		int remainingValues = valueCount - valueIndex - 1;
		
		// If we are going to have shift values around, move the
		// following values down by one.
		if(remainingValues > 0)
			System.arraycopy(values, valueIndex + 1, values, valueIndex, remainingValues);
			
		// The freed trailing slot is cleared so no reference remains past valueCount. valueIndex
		// must be below valueCount.
		valueCount--;
		values[valueCount] = null;
	}
	
	//---------------------------------------------------------------------------------------------
	// GET VALUE COUNT
	//-----------------------------------------------------------------------
	public final int getValueCount()
	{
		return valueCount;
	}

	
	/**
	 * A shallow copy shares the values array with this row, so setValue on either row changes both
	 * until one of them grows its array. A deep copy gets its own array; the strings are
	 * immutable, so sharing them is enough. valueCount and cachedSize carry over with the clone.
	 */
	final SkyDbRow makeCopy(boolean deep) 
	{
		SkyDbRow copy;
		
		// First, make a shallow clone...
		try
		{
			copy = (SkyDbRow) this.clone();
		}
		catch(CloneNotSupportedException exception)
		{
			// Should never happen, so don't bother with the 
			// recovery logic.
			copy = null;
		}
		
		// The values need to be copied if they want a deep copy.
		if(deep)
		{
			// The whole backing array is copied, spare capacity included, not just the valueCount
			// entries.
			copy.values = new String[this.values.length];
			System.arraycopy(values, 0, copy.values, 0, this.values.length);
		}
		
		return copy;
	}

	
} // SkyDbRow
