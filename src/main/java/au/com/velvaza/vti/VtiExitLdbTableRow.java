package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.Converter;

/**
 * Provides facilities for accessing a particular row in an LDB table at a
 * relatively high level.
 * The row object wraps an underlying row object and provides a table reference.
 * 
 */

public class VtiExitLdbTableRow {

	/**
	 * Used by the numeric setters for the name-to-index lookup and for field decimals.
	 */
	private VtiExitLdbTable table;
	private VtiLdbTableRow underlyingRow;

	VtiExitLdbTableRow(VtiExitLdbTable table, VtiLdbTableRow row) {
		this.table = table;
		underlyingRow = row;
	}
	
	/**
	 * Returns the value of the field at the specified index within the row as a floating point value.
	 * @param fieldIndex index of the field in table fields array
	 * @return the value of the field
	 */
	
	public float getFloatFieldValueAt(int fieldIndex) {
		// Unparseable text gives 0.0f rather than an exception, so a stored zero and a bad value
		// read the same.
		String v = getStringFieldValueAt(fieldIndex);
		float value = 0.0f;
		try {
			// The value is parsed as a double and then narrowed, so float precision is lost.
			// Example: "16777217" reads as 16777216.
			value = (float)Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	
	/**
	 * Returns the value of the field at the specified index within the row as a long integer value.
	 * @param fieldIndex index of the field in table fields array
	 * @return the value of the field
	 */
	
	public long getLongFieldValueAt(int fieldIndex) {
		String v = getStringFieldValueAt(fieldIndex);
		long value = 0L;
		try {
			// Going through double truncates toward zero ("12.9" gives 12, "-3.7" gives -3). It
			// also loses integers above 2^53: "9007199254740993" reads as 9007199254740992.
			value = (long)Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as a floating point value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the new value of the field
	 */
	
	public void setFloatFieldValueAt(int fieldIndex, float v) {
		// The float is formatted with the field's declared decimals. The index must also be valid
		// for the table's field array, because getFieldAt is called.
		setStringFieldValueAt(fieldIndex, Converter.floatToString(v, table.getFieldAt(fieldIndex).getDecimals()));
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as a long integer value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the new value of the field
	 */
	
	public void setLongFieldValueAt(int fieldIndex, long v) {
		// No decimals are needed, so this setter does not consult the table's field array.
		setStringFieldValueAt(fieldIndex, Converter.longToString(v));
	}
	
	/**
	 * Returns the value of the specified field within the row.
	 * @param fieldId the name by which the field is identified
	 * @return the value of the field
	 */
	
	public String getFieldValue(String fieldId) {
		return getStringFieldValue(fieldId);
	}
	
	/**
	 * Returns the value of the specified field within the row as a double value.
	 * @param fieldId the name by which the field is identified
	 * @return the value of the field
	 */
	
	public double getDoubleFieldValue(String fieldId) {
		String v = getStringFieldValue(fieldId);
		double value = 0.0;
		try {
			value = Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	
	/**
	 * Returns the value of the specified field within the row as a string value.
	 * @param fieldId the name by which the field is identified
	 * @return the value of the field
	 */
	
	public String getStringFieldValue(String fieldId) {
		return underlyingRow.getFieldValue(fieldId);
	}
	
	/**
	 * Sets the value of the specified field within the row as a double value.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setDoubleFieldValue(String fieldId, double v) {
		// An ID unknown to the table gives a negative index, and the call then does nothing
		// without raising an error.
		int fieldIndex = table.getFieldIndex(fieldId);
		if (fieldIndex >= 0) {
			setDoubleFieldValueAt(fieldIndex, v);
		}
	}
	
	/**
	 * Sets the value of the specified field within the row.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setFieldValue(String fieldId, double v) {
		setDoubleFieldValue(fieldId, v);
	}
	
	/**
	 * Sets the value of the specified field within the row.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setFieldValue(String fieldId, float v) {
		setFloatFieldValue(fieldId, v);
	}
	
	/**
	 * Sets the value of the specified field within the row.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setFieldValue(String fieldId, int v) {
		setIntegerFieldValue(fieldId, v);
	}
	
	/**
	 * Sets the value of the specified field within the row.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setFieldValue(String fieldId, long v) {
		setLongFieldValue(fieldId, v);
	}
	
	/**
	 * Sets the value of the specified field within the row.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setFieldValue(String fieldId, String v) {
		setStringFieldValue(fieldId, v);
	}
	
	/**
	 * Sets the value of the specified field within the row.
	 * @param fieldId the name by which the field is identified
	 * @param string the new value of the field
	 */
	
	public void setStringFieldValue(String fieldId, String string) {
		underlyingRow.setFieldValue(fieldId, string);
	}
	
	final VtiLdbTableRow getUnderlyingRow() {
		return underlyingRow;
	}
	
	/**
	 * Returns the value of the field at the specified index within the row.
	 * @param fieldIndex index of the field in table fields array
	 * @return the value of the field
	 */
	
	public String getFieldValueAt(int fieldIndex) {
		return getStringFieldValueAt(fieldIndex);
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as a double value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the value to set
	 */
	
	public void setFieldValueAt(int fieldIndex, double v) {
		setDoubleFieldValueAt(fieldIndex, v);
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as a floating point value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the value to set
	 */
	
	public void setFieldValueAt(int fieldIndex, float v) {
		setFloatFieldValueAt(fieldIndex, v);
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as an integer value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the value to set
	 */
	
	public void setFieldValueAt(int fieldIndex, int v) {
		setIntegerFieldValueAt(fieldIndex, v);
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as a long integer value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the value to set
	 */
	
	public void setFieldValueAt(int fieldIndex, long v) {
		setLongFieldValueAt(fieldIndex, v);
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as a string value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the value to set
	 */
	
	public void setFieldValueAt(int fieldIndex, String v) {
		setStringFieldValueAt(fieldIndex, v);
	}
	
	/**
	 * Returns this row's table.
	 * @return the VtiExitLdbTable of this row.
	 */
	public VtiExitLdbTable getTable() {
		return table;
	}
	
	/**
	 * Returns the value of the field at the specified index within the row as a double value.
	 * @param fieldIndex index of the field in table fields array
	 * @return the value of the field
	 */
	
	public double getDoubleFieldValueAt(int fieldIndex) {
		String v = getStringFieldValueAt(fieldIndex);
		double value = 0.0;
		try {
			value = Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	
	/**
	 * Returns the number of fields in the row.
	 * @return the number of fields in the row
	 */
	
	public int getFieldCount() {
		return underlyingRow.getFieldCount();
	}

	/**
	 * Returns the value of the specified field within the row as an integer.
	 * @param fieldId the name by which the field is identified
	 * @return the value of the field
	 */
	
	public int getIntegerFieldValue(String fieldId) {
		String v = getStringFieldValue(fieldId);
		int value = 0;
		try {
			// Casting a double to int truncates toward zero and saturates. Values above 2147483647
			// read as 2147483647.
			value = (int)Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Returns the value of the field at the specified index within the row as a string value.
	 * @param fieldIndex index of the field in table fields array
	 * @return the value of the field
	 */
	
	public String getStringFieldValueAt(int fieldIndex) {
		return underlyingRow.getFieldValueAt(fieldIndex);
	}

	/**
	 * Sets the value of the field at the specified index within the row as a double value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the new value of the field
	 */
	
	public void setDoubleFieldValueAt(int fieldIndex, double v) {
		// The value is formatted with the declared decimals of the field found by getFieldAt at
		// the same index.
		setStringFieldValueAt(fieldIndex, Converter.doubleToString(v, table.getFieldAt(fieldIndex).getDecimals()));
	}
	
	/**
	 * Sets the value of the specified field within the row as an integer value.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setIntegerFieldValue(String fieldId, int v) {
		// Goes by name directly, without the index lookup the double and float setters use, so an
		// unknown ID is left to the underlying row.
		setStringFieldValue(fieldId, Converter.integerToString(v));
	}

	/**
	 * Sets the value of the field at the specified index within the row as a string value.
	 * @param fieldIndex index of the field in table fields array
	 * @param string the new value of the field
	 */
	
	public void setStringFieldValueAt(int fieldIndex, String string) {
		underlyingRow.setFieldValueAt(fieldIndex, string);
	}

	/**
	 * Returns the value of the field at the specified index within the row as an integer value.
	 * @param fieldIndex index of the field in table fields array
	 * @return the value of the field
	 */
	
	public int getIntegerFieldValueAt(int fieldIndex) {
		String v = getStringFieldValueAt(fieldIndex);
		int value = 0;
		try {
			// Same truncation and saturation as getIntegerFieldValue: "-3.7" gives -3.
			value = (int)Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	
	/**
	 * Sets the value of the field at the specified index within the row as an integer value.
	 * @param fieldIndex index of the field in table fields array
	 * @param v the new value of the field
	 */
	
	public void setIntegerFieldValueAt(int fieldIndex, int v) {
		setStringFieldValueAt(fieldIndex, Converter.integerToString(v));
	}
	
	/**
	 * Returns the value of the specified field within the row as a floating point value.
	 * @param fieldId the name by which the field is identified
	 * @return the value of the field
	 */
	
	public float getFloatFieldValue(String fieldId) {
		String v = getStringFieldValue(fieldId);
		float value = 0.0f;
		try {
			value = (float)Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	
	/**
	 * Returns the value of the specified field within the row as a long integer value.
	 * @param fieldId the name by which the field is identified
	 * @return the value of the field
	 */
	
	public long getLongFieldValue(String fieldId) {
		String v = getStringFieldValue(fieldId);
		long value = 0L;
		try {
			value = (long)Converter.stringToDouble(v);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	
	/**
	 * Sets the value of the specified field within the row as a floating point value.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setFloatFieldValue(String fieldId, float v) {
		// A negative index from the lookup leaves the row unchanged without raising an error.
		int fieldIndex = table.getFieldIndex(fieldId);
		if (fieldIndex >= 0) {
			setFloatFieldValueAt(fieldIndex, v);
		}
	}
	
	/**
	 * Sets the value of the specified field within the row as a long value.
	 * @param fieldId the name by which the field is identified
	 * @param v the new value of the field
	 */
	
	public void setLongFieldValue(String fieldId, long v) {
		// Goes by name directly, without the index lookup the double and float setters use.
		setStringFieldValue(fieldId, Converter.longToString(v));
	}
}
