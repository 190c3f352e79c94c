package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * Storable class that encapsulates database row.
 */
public final class VtiLdbTableRow
implements
    Cloneable,
    Storable
{    
    /**
     * Not part of the stored properties. A row loaded from storage has no table until setTable is
     * called, and lookups by field id, assignDefaultValues and getStorageTable all need it.
     */
    private VtiLdbTable table;

    private String tableName;
    /**
     * One value per table field, by field index; null means the field has no value yet.
     */
    private String[] fieldValues;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new VtiLdbTableRow object.
     */
    public VtiLdbTableRow()
    {
    }

    /**
     * Creates a new VtiLdbTableRow object, which will have no values for
     * any fields.
     */
    public VtiLdbTableRow(VtiLdbTable table)
    {
        this(table, true);
    }

    /**
     * Creates a new VtiLdbTableRow object, which will have no values
     * for any fields if parameter "unsetFields" is true, or blank values
     * for all fields if parameter "unsetFields" is false.
     */
    public VtiLdbTableRow(VtiLdbTable table, boolean unsetFields)
    {
        this.table = table;

        this.tableName = table.getName();
        // Sized from the table's field list, so index x here is field x of the table.
        fieldValues = new String[table.getFields().length];

        for (int x = 0; x < fieldValues.length; x++)
        {
            if (unsetFields)
            {
                fieldValues[x] = null;
            }
            else
            {
                fieldValues[x] = "";
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    
    public final void setTable(
        VtiLdbTable table)
    {
        this.table = table;
    }
    
    public final int getFieldCount()
    {
        return fieldValues.length;
    }

    /**
     * Returns true if at least one field has been given a value.
     */
    public final boolean hasAnyValue()
    {
        for (int x = 0; x < fieldValues.length; x++)
        {
            if (fieldValues[x] != null)
            {
                return true;
            }
        }
        
        return false;            
    }

    /**
     * Returns true if every field has been given a value.
     */
    public final boolean hasAllValues()
    {
        for (int x = 0; x < fieldValues.length; x++)
        {
            if (fieldValues[x] == null)
            {
                return false;
            }
        }
        
        return true;            
    }

    /**
     * Assigns the default value to each field that has no value.
     */
    public final void assignDefaultValues()
    {
        for (int x = 0; x < fieldValues.length; x++)
        {
            if (fieldValues[x] == null)
            {
                VtiLdbTableField field = table.getFieldAt(x);                
                // An empty stored-form value gives each type's blank: "000000" for time,
                // "00000000" for date, zero for P and I, zeros to full length for N, and "" for
                // text.
                fieldValues[x] = field.getStorageValue("", false, false);
            }
        }        
    }

    public final VtiLdbTable getTable()
    {
        return table;
    }

    /**
     * Returns the value for the specified field, or null
     * if the field has no value or is not a field of the table.
     */
    public final String getFieldValue(String fieldId)
    {
        // A negative index means the field is not in the table. Null is returned then, the same as
        // for a field without a value.
        int x = table.getFieldIndex(fieldId);

        if (x >= 0)
        {
            return fieldValues[x];
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the value for the specified field, or null
     * if the field has no value or is not a field of the table.
     */
    public String getStringFieldValue(String fieldId)
    {
        return getFieldValue(fieldId);
    }

    /**
     * Returns the value within the specified field as an integer,
     * or zero if its value is not a valid integer.
     */
    public final int getIntegerFieldValue(String fieldId)
    {
        int result = 0;

        String value = getFieldValue(fieldId);

        try
        {
            result = Converter.stringToInteger(value);
        }
        catch (NumberFormatException e)
        {
        }

        return result;
    }

    /**
     * Returns the value within the specified field as a long integer,
     * or zero if its value is not a valid long integer.
     */
    public long getLongFieldValue(String fieldId)
    {
        long result = 0;

        String value = getFieldValue(fieldId);

        try
        {
            result = Converter.stringToLong(value);
        }
        catch (NumberFormatException e)
        {
        }

        return result;
    }

    /**
     * Assigns a value to the specified field.
     * 
     * Nothing is assigned if the parameter fieldId
     * is not a valid field of the host table.
     */
    public final void setFieldValue(String fieldId, String value)
    {
        try
        {
            // Stored-form input with exceptions off, so bad input becomes the type's zero value. A
            // negative numeric-text value still throws inside; it is swallowed here and the old
            // value stays.
            setFieldValue(fieldId, value, false, false);
        }
        catch (IllegalArgumentException e)
        {
            // Ignored
        }
    }

    /**
     * Assigns a value to the specified field.
     * 
     * Nothing is assigned if the parameter fieldId
     * is not a valid field of the host table.
     */
    public final void setFieldValue(
        String fieldId,
        String value,
        boolean fromDisplay,
        boolean throwsException)
    throws IllegalArgumentException
    {
        int x = table.getFieldIndex(fieldId);

        if (x >= 0)
        {
            setFieldValueAt(x, value, fromDisplay, throwsException);
        }
    }

    /**
     * Assigns a value to the specified field, from a long integer.
     * 
     * Nothing is assigned if the parameter fieldId
     * is not a valid field of the host table.
     */
    public final void setLongFieldValue(String fieldId, long value)
    {
        // Still converted as stored-form text, so numeric-text fields are zero-padded and text
        // fields may be cut and uppercased.
        String stringValue = Converter.longToString(value);
        setFieldValue(fieldId, stringValue);
    }

    /**
     * Assigns a value to the specified field, from an integer.
     * 
     * Nothing is assigned if the parameter fieldId
     * is not a valid field of the host table.
     */
    public final void setIntegerFieldValue(String fieldId, int value)
    {
        String stringValue = Converter.integerToString(value);
        setFieldValue(fieldId, stringValue);
    }

    /**
     * Returns the value of a field by index number,
     * or null if the field has no value. You should use method getFieldCount()
     * to determine how many fields the record contains.
     */
    public final String getFieldValueAt(int index)
    {
        return fieldValues[index];
    }

    /**
     * Returns the value of a field by index number,
     * or null if the field has no value. You should use method getFieldCount()
     * to determine how many fields the record contains.
     */
    public String getStringFieldValueAt(int index)
    {
        return getFieldValueAt(index);
    }

    /**
     * Returns the value of a field at a given index as an integer,
     * or zero if its value is not a valid integer. You should use
     * method getFieldCount() to determine how many fields the record contains.
     */
    public final int getIntegerFieldValueAt(int index)
    {
        int result = 0;

        String value = getFieldValueAt(index);

        try
        {
            result = Converter.stringToInteger(value);
        }
        catch (NumberFormatException e)
        {
        }

        return result;
    }

    /**
     * Returns the value of a field at a given index as a long integer,
     * or zero if its value is not a valid long integer. You should use
     * method getFieldCount() to determine how many fields the record contains.
     */
    public long getLongFieldValueAt(int index)
    {
        long result = 0;

        String value = getFieldValueAt(index);

        try
        {
            result = Converter.stringToLong(value);
        }
        catch (NumberFormatException e)
        {
        }

        return result;
    }

    /**
     * Assigns a value to the field at a given index.
     * You should use method getFieldCount() to determine how many fields
     * the record contains.
     */
    public final void setFieldValueAt(int index, String value)
    {
        try
        {
            setFieldValueAt(index, value, false, false);
        }
        catch (IllegalArgumentException e)
        {
            // Ignored
        }
    }

    /**
     * Assigns a value to the field at a given index.
     * You should use method getFieldCount() to determine how many fields
     * the record contains.
     */
    public final void setFieldValueAt(
        int index,
        String value,
        boolean fromDisplay,
        boolean throwsException)
    throws IllegalArgumentException
    {
        VtiLdbTableField field = table.getFieldAt(index);

        // fromDisplay is passed as the field's validate flag, so true means display text. The slot
        // is written only if the conversion does not throw.
        fieldValues[index] = field.getStorageValue(value, fromDisplay, throwsException);
    }

    /**
     * Creates a clone.
     */
    public final VtiLdbTableRow makeClone()
    {
        VtiLdbTableRow row;

        try
        {
            // Object.clone copies fields shallowly. The class implements Cloneable, so no
            // exception is thrown here.
            row = (VtiLdbTableRow)clone();
        }
        catch (CloneNotSupportedException e)
        {
            row = null;
        }

        // A fresh array keeps edits to the clone out of the original. The strings are immutable
        // and are shared, and so is the table reference.
        row.fieldValues = new String[fieldValues.length];
        System.arraycopy(
            fieldValues,
            0,
            row.fieldValues,
            0,
            fieldValues.length);

        return row;
    }

    public final String getTableName()
    {
        return tableName;
    }

    ////////////////////////////////////////////////////////////////////////////

	// Storage

    public final StorageTable getStorageTable()
    {
        // Looked up by name on every call, so table must be set.
        return StorageHandler.getTable(table.getRowStorageTableName());
    }

	public final StorageProperties getStorageProperties(
	StorageTable storageTable)
	{
		StorageProperties storageProperties = new StorageProperties(storageTable.getFields().length);

        StorageField[] fields = storageTable.getFields();
        
        // Storage field x takes fieldValues[x]. The storage table's fields must be in the table's
        // field order and no more in number.
        for (int x = 0; x < fields.length; x++)
        {
            storageProperties.setString(fields[x].getName(), fieldValues[x]);
        }
		
		return storageProperties;
	}
	
	public final void setStorageProperties(
	StorageTable storageTable,
	StorageProperties storageProperties)
	{
        this.tableName = storageTable.getName();

        StorageField[] fields = storageTable.getFields();
        
        // Replaces the array with one sized from the storage table and takes tableName from it;
        // table itself is not set here.
        fieldValues = new String[fields.length];
        
        for (int x = 0; x < fieldValues.length; x++)
        {
            fieldValues[x] = storageProperties.getString(fields[x].getName());
        }
	}
}
