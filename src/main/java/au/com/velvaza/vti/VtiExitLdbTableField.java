package au.com.velvaza.vti;

/**
 * Provides facilities for accessing an LDB field at a
 * relatively high level.
 * 
 */

public class VtiExitLdbTableField {

	/**
	 * Every getter delegates to this field.
	 */
	private VtiLdbTableField underlyingField;
	/**
	 * Null until VtiExitLdbTable.addField binds the field, so getTable returns null before then.
	 */
	private VtiExitLdbTable table = null;
	
	VtiExitLdbTableField(VtiLdbTableField field) {
		underlyingField = field;
	}
	
	/**
	 * Returns the ID of this table field.
	 * @return the name of this field within its table
	 */

	public String getFieldId() {
		return underlyingField.getFieldId();
	}
	
	/**
	 * Returns the description of this table field.
	 * @return the description of this field
	 */

	public String getFieldDescription() {
		return underlyingField.getFieldDescription();
	}
	
	/**
	 * Returns the sequence number of this table field.
	 * @return the sequence number of this table field.
	 */

	public int getSequenceNumber() {
		return underlyingField.getSequenceNumber();
	}
	
	/**
	 * Returns the decimals of this table field.
	 * @return the number of decimal places for floating point numbers.
	 */

	public int getDecimals() {
		return underlyingField.getDecimals();
	}
	
	/**
	 * Returns the length field of the table field.
	 * @return the length field of the table field.
	 */

	public int getLength() {
		return underlyingField.getLength();
	}
	
	/**
	 * Returns the type of the table field.
	 * @return the type of the table field.
	 */

	public String getFieldType() {
		return underlyingField.getFieldType();
	}

	/**
	 * Returns the key sequence number of this field.
	 * @return the key sequence number of this field
	 */

	public int getKeySequenceNumber() {
		return underlyingField.getKeySequenceNumber();
	}

	/**
	 * A second call replaces the earlier table reference.
	 */
	final void setTable(VtiExitLdbTable ldbTable) {
		table = ldbTable;
	}

	/**
	 * Returns a field's table.
	 * @return the VtiExitLdbTable of this table field.
	 */
	
	public VtiExitLdbTable getTable() {
		return table;
	}
}
