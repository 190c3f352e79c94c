package au.com.velvaza.vti;

/**
 * 	This contains the row data of a <B>VtiScreenTable</B>. The values
 *	are held in arrays dimensioned to the number of columns in the
 *	table.
 *
 * 	@see VtiScreenTable
 * 	@see VtiScreenTableColumn
 */

public final class VtiScreenTableRow implements Cloneable
{
	/**	This flag indicates that the field is hidden.
	 */

	public static final int HIDDEN_FLAG = 0x0001;

	/**	This flag indicates that the field is not hidden.
	 */

	public static final int NOT_HIDDEN_FLAG = 0x0002;

	/**	This flag indicates that the field is display only.
	 */

	public static final int DISPLAY_ONLY_FLAG = 0x0004;

	/**	This flag indicates that the field is not display only.
	 */

	public static final int NOT_DISPLAY_ONLY_FLAG = 0x0008;

	/**	This is the table that this row is a part of - it is used to give fast
		access to the table data objects (column names etc).
	 */

	private VtiScreenTable table;

	/**	This is an array of string values that have been set for the field. This
		array is dimensioned to the number of columns of the table. The
		initial value for a field is an empty string.
	 */

	private String[] values;

	/**	This is an array of string arrays that have been set for the field. This
		array is dimensioned to the number of columns of the table. The
		<I>unset</I> value for a field is <B>null</B>.
	 */

	private String[][] possibleValues;

	/**	This is an array of string values that have been remembered for the
		field (via <B>rememberValues()</B>). This array is dimensioned to the
		number of columns of the table. The <I>unset</I> value for a field is
		<B>null</B>.
	 */

	private String[] rememberedValues;

	/**	This is an array of style numbers that have been set for the field.
		This array is dimensioned to the number of columns of the table.
		The <I>unset</I> value for a field is <B>-1</B>.
	 */

	private int[] styleNumbers;

	/**	This is an array of flag values that have been set for the field.
		This array is dimensioned to the number of columns of the table.
		The <I>unset</I> value for a field is <B>0</B>.
	 */

	private int[] flags;

	/**
	 * Overwrites every remembered value with the current one, including any set earlier with
	 * setRememberedValueAt.
	 */
	public final void rememberValues()
	{
		int i;

		for(i = 0; i < values.length; i++)
		{
			rememberedValues[i] = values[i];
		}
	}

	/**
	 * An unknown fieldId is ignored.
	 */
	public final void addPossibleValue(String fieldId, String value, boolean append)
	{
		int columnIndex;

		columnIndex = table.getColumnIndex(fieldId);

		if(columnIndex < 0)
		{
			return;
		}

		addPossibleValueAt(columnIndex, value, append);
	}

	/**
	 * values, possibleValues, rememberedValues, styleNumbers and flags get fresh arrays. table is
	 * the same reference as in this row.
	 */
	public final VtiScreenTableRow makeClone()
	{
		VtiScreenTableRow clone;
		int i, ii;

		try
		{
			clone = (VtiScreenTableRow)this.clone();
		}
		catch(CloneNotSupportedException ignore)
		{
			clone = null;
		}
		if(clone != null)
		{
			clone.values = new String[values.length];
			clone.possibleValues = new String[values.length][];
			clone.rememberedValues = new String[values.length];

			if(styleNumbers != null)
			{
				clone.styleNumbers = (int[])styleNumbers.clone();
			}
			if(flags != null)
			{
				clone.flags = (int[])flags.clone();
			}

			for(i = values.length; i-- > 0;)
			{
				clone.values[i] = values[i];

				if(possibleValues[i] != null)
				{
					// Copied element by element so the two rows do not share one list.
					clone.possibleValues[i] = new String[possibleValues[i].length];

					for(ii = possibleValues[i].length; ii-- > 0;)
					{
						clone.possibleValues[i][ii] = possibleValues[i][ii];
					}
				}
				else
				{
					clone.possibleValues[i] = null;
				}
				clone.rememberedValues[i] = rememberedValues[i];
			}
		}
		return(clone);
	}

	/**
	 * Values are joined by single spaces, so "A", "", "B" gives "A  B" with two spaces.
	 */
	public final String toString()
	{
		StringBuffer string;
		int i;

		string = new StringBuffer();

		for(i = 0; i < values.length; i++)
		{
			string.append(i > 0 ? " " : "");
			string.append(values[i]);
		}
		return(string.toString());
	}

	public VtiScreenTableRow()
	{
		super();
	}

	/**
	 * The arrays are sized to the table's column count at this moment. A later addColumn does not
	 * resize this row.
	 */
	public VtiScreenTableRow(VtiScreenTable table)
	{
		super();

		int i;

		//
		// Save the table...
		//

		this.table = table;

		//
		// Create the values and set each value to an empty string...
		//

		values = new String[this.table.getColumnCount()];
		possibleValues = new String[this.table.getColumnCount()][];
		rememberedValues = new String[this.table.getColumnCount()];

		for(i = 0; i < values.length; i++)
		{
			values[i] = "";
			possibleValues[i] = null;
			rememberedValues[i] = null;
		}

		//
		// The styleNumbers and flags arrays are only created when a value
		// is first set in one of them.
		//

		styleNumbers = null;
		flags = null;
	}

	public final int getColumnCount()
	{
		return(table.getColumnCount());
	}

	/**
	 * Out-of-range indexes are ignored, including the -1 that setStyleNumber passes for an unknown
	 * fieldId.
	 */
	public final void setStyleNumberAt(int index, int styleNumber)
	{
		int i;

		if((index < 0) || (index >= values.length))
		{
			return;
		}

		//
		// If styleNumbers is empty (no styles have been set) then we need
		// to create it and set all of the entries to unset (the default case).
		//

		if(styleNumbers == null)
		{
			// Filling with -1 makes unset entries read as unstyled, the same as when the array is
			// null.
			styleNumbers = new int[values.length];
			for(i = styleNumbers.length; i-- > 0;)
			{
				styleNumbers[i] = -1;
			}
		}

		//
		// Set the value...
		//

		styleNumbers[index] = styleNumber;
	}

	/**
	 * Returns -1 both for an unset entry and for a bad index.
	 */
	public final int getStyleNumberAt(int index)
	{
		if((index < 0) || (index >= values.length))
		{
			return(-1);
		}

		//
		// If we haven't had any style numbers set then we must return
		// -1 (unstyled) for this one (and all other ones).
		//

		if(styleNumbers == null)
		{
			return(-1);
		}

		return(styleNumbers[index]);
	}

	public final String getFieldValue(String fieldId)
	{
		int columnIndex;

		columnIndex = table.getColumnIndex(fieldId);

		if(columnIndex < 0)
		{
			return("");
		}

		return(values[columnIndex]);
	}

	public final void setFlagsAt(int index, int flag)
	{
		if((index < 0) || (index >= values.length))
		{
			return;
		}

		//
		// If flags is empty (no flags have been set) then we need
		// to create it; all entries start at the unset value (0).
		//

		if(flags == null)
		{
			// New int arrays start at 0, which is the unset flag value.
			flags = new int[values.length];
		}

		//
		// Set the value...
		//

		flags[index] = flag;
	}

	public final int getFlagsAt(int index)
	{
		if((index < 0) || (index >= values.length))
		{
			return(0);
		}

		//
		// If flags is empty then there can't be any value for this position
		//

		if(flags == null)
		{
			return(0);
		}

		return(flags[index]);
	}

	public final String getRememberedValue(String fieldId)
	{
		int columnIndex;

		columnIndex = table.getColumnIndex(fieldId);

		if(columnIndex < 0)
		{
			return("");
		}

		// An unknown fieldId gives "", but a known field that was never remembered gives null.
		return(rememberedValues[columnIndex]);
	}

	public final void setFieldValue(String fieldId, String value)
	{
		int columnIndex;

		columnIndex = table.getColumnIndex(fieldId);

		if(columnIndex >= 0)
		{
			values[columnIndex] = value;
		}
	}

	/**
	 * @param index
	 * @param value
	 * @param append true to add the value at the end, false to add it at the start
	 */
	public final void addPossibleValueAt(int index, String value, boolean append)
	{
		String[] lines,
			newLines;
		int i;

		// There is no range check here. index must be from 0 to the column count - 1, or the array
		// access throws.
		lines = possibleValues[index];

		//
		// If the lines are currently empty then we simply set the
		// value as the entire array...
		//

		if(lines == null)
		{
			possibleValues[index] = new String[1];
			possibleValues[index][0] = value;
			return;
		}

		//
		// If the value exists then we do nothing...
		//

		i = lines.length;

		// Duplicates are found with equals, so each value is held once and keeps its first
		// position.
		while(i-- > 0)
		{
			if(lines[i].equals(value))
			{
				return;
			}
		}

		//
		// The value doesn't exist so we need to add it to the
		// end or start of the array as per the "append" flag.
		//

		newLines = new String[lines.length + 1];

		// Example: with B, C present, adding A with append false gives A, B, C, and with append
		// true gives B, C, A.
		if(append)
		{
			System.arraycopy(lines, 0, newLines, 0, lines.length);
			newLines[lines.length] = value;
		}
		else
		{
			newLines[0] = value;
			System.arraycopy(lines, 0, newLines, 1, lines.length);
		}

		possibleValues[index] = newLines;
	}

	public final int getColumnIndex(String fieldId)
	{
		return(table.getColumnIndex(fieldId));
	}

	/**
	 * An unknown fieldId maps to -1, which reads as 0.
	 */
	public final int getFlags(String fieldId)
	{
		return(getFlagsAt(table.getColumnIndex(fieldId)));
	}

	public final int getStyleNumber(String fieldId)
	{
		return(getStyleNumberAt(table.getColumnIndex(fieldId)));
	}

	public final void setFlags(String fieldId, int flags)
	{
		setFlagsAt(table.getColumnIndex(fieldId), flags);
	}

	public final void setStyleNumber(String fieldId, int styleNumber)
	{
		setStyleNumberAt(table.getColumnIndex(fieldId), styleNumber);
	}

	public final String[] getPossibleValues(String fieldId)
	{
		int columnIndex;

		columnIndex = table.getColumnIndex(fieldId);

		if(columnIndex < 0)
		{
			return(null);
		}

		return(possibleValues[columnIndex]);
	}

	/**
	 * The caller's array is stored as is. A later addPossibleValueAt replaces it with a new array
	 * rather than changing it.
	 */
	public final void setPossibleValues(String fieldId, String[] values)
	{
		int columnIndex;

		columnIndex = table.getColumnIndex(fieldId);

		if(columnIndex >= 0)
		{
			possibleValues[columnIndex] = values;
		}
	}

	public final String getFieldValueAt(int index)
	{
		if((index < 0) || (index >= values.length))
		{
			return("");
		}
		return(values[index]);
	}

	public final String[] getPossibleValuesAt(int index)
	{
		if((index < 0) || (index >= possibleValues.length))
		{
			return(null);
		}
		return(possibleValues[index]);
	}

	public final String getRememberedValueAt(int index)
	{
		if((index < 0) || (index >= rememberedValues.length))
		{
			return(null);
		}
		return(rememberedValues[index]);
	}

	public final void setFieldValueAt(int index, String value)
	{
		if((index >= 0) && (index < values.length))
		{
			values[index] = value;
		}
	}

	public final void setPossibleValuesAt(int index, String[] values)
	{
		if((index >= 0) && (index < possibleValues.length))
		{
			possibleValues[index] = values;
		}
	}

	public final void setRememberedValueAt(int index, String value)
	{
		if((index >= 0) && (index < rememberedValues.length))
		{
			rememberedValues[index] = value;
		}
	}
}
