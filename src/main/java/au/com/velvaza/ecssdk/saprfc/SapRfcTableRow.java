package au.com.velvaza.ecssdk.saprfc;

/**
 * Class to store a row in an SAP RFC table.
 */
public final class SapRfcTableRow implements Cloneable
{
	/**
	 * Meta-data for each column in the row
	 */
	private SapRfcParameterDefinition[] parameterDefinitions;

	/**
	 * Actual data populated during processing
	 */
	private SapRfcParameter[] parameters;

	/**
	 * Gets the cell value as a string
	 *
	 * @param  name  Column name
	 * @return       Cell value
	 */
	public final String getAttributeValue(String name)
	{
		return getStringAttributeValue(name);
	}
	
	/**
	 * Gets the cell value as a string
	 *
	 * @param  index  Column index
	 * @return       Cell value
	 */
	public final String getAttributeValue(int index)
	{
		return getStringAttributeValue(index);
	}
	
	/**
	 * Creates a clone of row
	 * 
	 * @return Clone
	 */
	public final SapRfcTableRow makeClone(){
		SapRfcTableRow rval = null;
		
		try{
			rval = (SapRfcTableRow) this.clone();
		}catch(CloneNotSupportedException e){}
		
		// clone() copies only the array references, so new arrays with cloned elements keep the
		// copy's values apart from this row's; parameterDefinitions stays shared between the two.
		rval.parameters = new SapRfcParameter[parameters.length];
		for(int i=parameters.length;i-->0;){
			rval.parameters[i] = parameters[i].makeClone();
		}
		
		return rval;
	}
	
	/**
	 * Sets the cell value from an equivalent string representation. Does nothing if no column has the given name.
	 *
	 * @param  name   Name of column
	 * @param  value  Input value
	 * @throws        IllegalArgumentException The value supplied does not
	 *                                         correspond to the data type of
	 *                                         the column
	 */
	public final void setAttributeValue(String name, String value)
		throws IllegalArgumentException
	{
		// The first column whose name matches wins. An unknown name changes nothing and raises no
		// error.
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
			{
				setAttributeValue(i, value);
				return;
			}
	}

	/**
	 * Gets the width of a defined char array in this row
	 *
	 * @param  charArrayNumber  Sequence index of character array field starting
	 *                          from 0
	 */
	public final int getCharArrayWidth(int charArrayNumber)
	{
		// This is the sum of the given field's width over all columns, e.g. column widths 3, 5 and
		// 2 give 10. Indexing parameterDefinitions by parameters.length relies on the constructor
		// making both arrays the same length.
		int width = 0;

		for (int i = parameters.length; i-- > 0;)
			width += parameterDefinitions[i].getCharArrayWidth(charArrayNumber);

		return width;
	}

	/**
	 * Private default constructor to disable default instantiation.
	 */
	private SapRfcTableRow()
	{
	}

	/**
	 * Creates a new table row with the specified parameter definitions
	 *
	 * @param  parameterDefinitions  Definitions of the parameters to initialize
	 */
	public SapRfcTableRow(SapRfcParameterDefinition[] parameterDefinitions)
	{
		this.parameterDefinitions = parameterDefinitions;

		// There is one parameter per definition, in the same order, so a column index is valid for
		// both arrays.
		this.parameters = new SapRfcParameter[parameterDefinitions.length];

		for (int i = parameterDefinitions.length; i-- > 0;)
			parameters[i] = parameterDefinitions[i].getNewParameter();
	}

	/**
	 * Sets the cell value from an equivalent string representation
	 *
	 * @param  index  Index of column
	 * @param  value  Input value
	 * @throws        IllegalArgumentException The value supplied does not
	 *                                         correspond to the data type of
	 *                                         the column
	 */
	public final void setAttributeValue(int index, String value)
		throws IllegalArgumentException
	{
		// An index outside 0 to column count minus 1 throws ArrayIndexOutOfBoundsException.
		parameters[index].setValue(value);
	}

	/**
	 * Sets the cell value from the binary representation
	 *
	 * @param  name   Name of column
	 * @param  value  Input value
	 */
	public final void setAttributeValue(String name, byte[] value)
	{
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
			{
				setAttributeValue(i, value);
				return;
			}
	}

	/**
	 * Sets the cell value from the binary representation
	 *
	 * @param  index  Index of column
	 * @param  value  Input value
	 */
	public final void setAttributeValue(int index, byte[] value)
	{
		parameters[index].setValue(value);
	}

	/**
	 * Sets the cell value from the int64 representation
	 *
	 * @param  name   Name of column
	 * @param  value  Input value
	 * @throws        IllegalArgumentException The value supplied does not
	 *                                         correspond to the data type of
	 *                                         the column
	 */
	public final void setAttributeValue(String name, long value)
		throws IllegalArgumentException
	{
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
			{
				setAttributeValue(i, value);
				return;
			}
	}

	/**
	 * Sets the cell value from an int64 representation
	 *
	 * @param  index  Index of column
	 * @param  value  Input value
	 */
	public final void setAttributeValue(int index, long value)
	{
		parameters[index].setValue(value);
	}

	/**
	 * Sets the cell value from the floating point representation
	 *
	 * @param  name   Name of column
	 * @param  value  Input value
	 */
	public final void setAttributeValue(String name, double value)
	{
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
			{
				setAttributeValue(i, value);
				return;
			}
	}

	/**
	 * Sets the cell value from an equivalent floating point representation
	 *
	 * @param  index  Index of column
	 * @param  value  Input value
	 */
	public final void setAttributeValue(int index, double value)
	{
		parameters[index].setValue(value);
	}

	/**
	 * Sets the row value by splitting one char array across the fields of this row
	 *
	 * @param   value              Input value
	 * @param   charArrayNumber    Index of character array field in each
	 *                             parameter starting from 0
	 */
	public final void setValue(char[] value, int charArrayNumber)
	{
		int parametersLength = parameters.length;
		int offset = 0;

		for (int i = 0; i < parametersLength; i += 1)
		{
			// Each column takes up to its own width from what is left, in column order. E.g.
			// widths 3 and 5 with 6 chars give column 0 chars 0-2 and column 1 chars 3-5. When the
			// input runs out, later columns get empty arrays, and chars beyond the total width are
			// dropped.
			int length = Math.min(parameters[i].getCharArrayWidth(charArrayNumber), value.length - offset);

			char[] arrayPart;

			// With nothing left, an empty array is passed rather than null, and arraycopy is
			// skipped.
			if (length == 0)
				arrayPart = new char[0];
			else
			{
				arrayPart = new char[length];
				System.arraycopy(value, offset, arrayPart, 0, length);
			}

			parameters[i].setValue(arrayPart, charArrayNumber);

			offset += length;
		}
	}

	/**
	 * Gets the value of the row as a single char array.
	 *
	 * This is the concatenation of all charArrays in this row.
	 *
	 * @param   charArrayNumber  Index of character array field in each
	 *                           parameter starting from 0
	 * @returns Character array containing concatenated values of fields.
	 */
	public final char[] getCharArrayValue(int charArrayNumber)
	{
		int parametersLength = parameters.length;

		// The first pass fetches each column's chars and totals their length so the result is
		// allocated once. The second pass copies them in column order, e.g. lengths 3 and 2 give a
		// 5-char array.
		char[][] result = new char[parametersLength][];

		int arrayLength = 0;

		for (int i = parametersLength; i-- > 0;)
		{
			result[i] = parameters[i].getCharArrayValue(charArrayNumber);

			arrayLength += result[i].length;
		}

		char[] resultArray = new char[arrayLength];

		int offset = 0;

		for (int i = 0; i < parametersLength; i += 1)
		{
			System.arraycopy(result[i], 0, resultArray, offset, result[i].length);
			offset += result[i].length;
		}

		return (resultArray);
	}

	/**
	 * Gets the cell value as a floating point
	 *
	 * @param name Name of column
	 * @return      Cell value as a floating point
	 */
	public final double getFloatAttributeValue(String name)
	{
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
				return (parameters[i].getFloatValue());

		// An unknown name gives 0.0, which a caller cannot tell apart from a column holding zero.
		return (0.0);
	}

	/**
	 * Gets the cell value as a floating point
	 *
	 * @return     Cell value as a floating point
	 * @param index Index of column
	 */
	public final double getFloatAttributeValue(int index)
	{
		return (parameters[index].getFloatValue());
	}

	/**
	 * Gets the cell value as a string
	 *
	 * @param  name   Column name
	 * @return      Cell value
	 */
	public final String getStringAttributeValue(String name)
	{
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
				return (parameters[i].getStringValue());

		// An unknown name gives null.
		return (null);
	}

	/**
	 * Gets the cell value as a string
	 *
	 * @param  index  Column index
	 * @return      Cell value
	 */
	public final String getStringAttributeValue(int index)
	{
		return (parameters[index].getStringValue());
	}

	/**
	 * Gets the cell value as a binary array
	 *
	 * @param  name   Column name
	 * @return      Cell value
	 */
	public final byte[] getByteArrayAttributeValue(String name)
	{
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
				return (parameters[i].getByteArrayValue());

		// An unknown name gives null.
		return (null);
	}

	/**
	 * Gets the cell value as a binary array
	 *
	 * @param  index  Column index
	 * @return      Cell value
	 */
	public final byte[] getByteArrayAttributeValue(int index)
	{
		return (parameters[index].getByteArrayValue());
	}

	/**
	 * Gets the cell value as a long integer
	 *
	 * @param  name  Column name
	 * @return     Cell value
	 */
	public final long getIntegerAttributeValue(String name)
	{
		for (int i = 0; i < parameters.length; i += 1)
			if (parameters[i].getName().equals(name))
				return (parameters[i].getIntegerValue());

		// An unknown name gives 0L, the same as a column holding zero.
		return (0L);
	}

	/**
	 * Gets the cell value as a long integer
	 *
	 * @param  index  Column index
	 * @return      Cell value
	 */
	public final long getIntegerAttributeValue(int index)
	{
		return (parameters[index].getIntegerValue());
	}
}
